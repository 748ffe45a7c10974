/*
 * Handles the response to a save request. On success it shows a saved toast and calls onSaved on
 * the presenter's view. It then broadcasts the same edit action that AppCenterActivity sends when
 * it is destroyed. Failure is left to the base callback.
 */
package com.prirarix.whistle.module.appcenter.presenter;

import android.content.Context;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.HttpCallback2;
import com.prirarix.whistle.module.appcenter.view.AppCenterView;

public final class SaveCallback extends HttpCallback2 {
    final MyAppManagerPresenter presenter;
    final Context context;

    public SaveCallback(MyAppManagerPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public final void onSuccess(ApiRequest request) {
        super.onSuccess(request);
        ((AppCenterView)this.presenter.view).showToast(this.context.getResources().getString(R.string.successfully_save));
        ((AppCenterView)this.presenter.view).onSaved();
        // Sent only after the view has been told about the save.
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_receive_service_manager_edit");
    }

    @Override
    public final void onFailure(ApiRequest request) {
        super.onFailure(request);
    }
}

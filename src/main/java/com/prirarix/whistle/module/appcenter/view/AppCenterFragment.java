/*
 * Acts as the view of MyAppManagerPresenter. loadData creates a fresh presenter, which loads the
 * apps and calls showApps to fill the grid. Dragging an app calls moveApp, which reorders
 * presenter.shownMainApps and rebuilds sortedApps. A press released without moving hands the app
 * to presenter.toggleApp. The save button shows whenever presenter.hasChanges is true, and onSaved
 * reloads everything. A separate list shows server search results.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.widget.ToastHelper;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.ApiRequest;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpApiClient;
import com.prirarix.whistle.common.http.HttpCallback2;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.module.appcenter.presenter.MyAppManagerPresenter;
import com.prirarix.whistle.module.appcenter.presenter.SaveCallback;
import com.prirarix.whistle.module.appcenter.util.AppImageView;
import com.prirarix.whistle.module.appcenter.util.AppListBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * My apps: the main grid (long press takes an app out, drag reorders it), the other apps by
 * category, the save button while the order changed, and the search layout over them.
 */
public class AppCenterFragment extends Fragment implements AppCenterView {
    public View searchLayout;
    /**
     * Replaced on every loadData, so state from before a save is dropped. The touch callbacks read
     * this field on each event rather than keeping one instance.
     */
    MyAppManagerPresenter<AppCenterFragment> presenter;
    /**
     * Holds the main grid: main apps first, then the other apps, in one position range.
     */
    final AppAdapter appAdapter = new AppAdapter();
    /**
     * Search results use the same adapter type in a vertical list, always with an empty other
     * list.
     */
    final AppAdapter searchAdapter = new AppAdapter();
    private View saveButton;
    private EditText searchEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_app_center, container, false);
        searchLayout = root.findViewById(R.id.search_layout);
        searchEdit = root.findViewById(R.id.search_edit);
        saveButton = root.findViewById(R.id.save_button);
        saveButton.setOnClickListener(v -> save());
        root.findViewById(R.id.search_cancel).setOnClickListener(v -> showSearchLayout(false));
        // Any editor action runs the search, whatever actionId is, and returning true consumes it.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString().trim());
            return true;
        });

        RecyclerView appList = root.findViewById(R.id.app_list);
        GridLayoutManager grid = new GridLayoutManager(getContext(), 4);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // App cells (types 0 and 5) take one of four columns, and every other type takes
                // the whole row. Six apps after a header fill one row of four and half of the
                // next.
                return appAdapter.isApp(position) ? 1 : 4;
            }
        });
        appList.setLayoutManager(grid);
        appList.setAdapter(appAdapter);
        // Dragging is allowed in all four directions so apps can cross grid rows. The swipe
        // directions are 0, so onSwiped never runs.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            // onMove sets this during a drag and clearView resets it, which separates a real drag
            // from a press released in place.
            boolean moved;

            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                // Only type-0 items in the main part can be dragged. Headers, type-5 cells and
                // other apps return no directions.
                return isMainApp(holder.getAdapterPosition()) ? super.getDragDirs(recyclerView, holder) : 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                moved = true;
                // False tells ItemTouchHelper the move did not happen, as when the target is a
                // header or an other app.
                return moveApp(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                super.clearView(recyclerView, holder);
                // clearView ends every drag gesture. When nothing moved, the gesture was a press
                // released in place, and the held app goes to toggleApp.
                if (!moved) {
                    presenter.toggleApp(appAdapter.get(holder.getAdapterPosition()), getContext());
                    saveButton.setVisibility(presenter.hasChanges() ? View.VISIBLE : View.GONE);
                }
                moved = false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(appList);

        RecyclerView searchList = root.findViewById(R.id.search_list);
        searchList.setLayoutManager(new LinearLayoutManager(getContext()));
        searchList.setAdapter(searchAdapter);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits for the activity because loadData casts getActivity to
        // IphoneTitleBarActivity for its loading view.
        loadData();
    }

    /** Loads my apps afresh, with a new presenter whose snapshot is this load. */
    public void loadData() {
        // The button starts hidden because the new presenter starts with no changes.
        saveButton.setVisibility(View.GONE);
        presenter = new MyAppManagerPresenter<>();
        presenter.view = this;
        // The presenter reports back through presenter.view, so view must be set before
        // loadMyApps.
        presenter.loadMyApps(((IphoneTitleBarActivity) getActivity()).getAnanLoadingView(), getContext());
    }

    public void showSearchLayout(boolean show) {
        searchLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            searchEdit.requestFocus();
        } else {
            searchEdit.setText("");
            // Handing the adapter empty lists empties the results, so reopening search starts
            // blank.
            searchAdapter.show(new ArrayList<>(), new ArrayList<>());
        }
    }

    void search(String name) {
        // Only onSuccess is handled here. Its results replace the whole search list.
        HttpApiClient.getInstance().searchSchoolApp(name, "0", new HttpCallback2() {
            @Override
            public void onSuccess(ApiRequest request) {
                super.onSuccess(request);
                // The casts assume the response is a DataObject whose data is a
                // GetAllSchoolAppResultBean.
                GetAllSchoolAppResultBean data = (GetAllSchoolAppResultBean) ((DataObject) request.response).getData();
                searchAdapter.show(data.getList_data(), new ArrayList<>());
            }
        });
    }

    void save() {
        // sortedApps becomes the normal apps in the shown order, followed by the tail of mainApps
        // past that count. With 5 normal shown apps and 8 mainApps, that is the 5 shown apps, then
        // mainApps[5..7].
        presenter.sortedApps.clear();
        presenter.sortedApps.addAll(AppListBuilder.filterNormalApps(presenter.shownMainApps));
        presenter.sortedApps.addAll(presenter.mainApps.subList(presenter.sortedApps.size(), presenter.mainApps.size()));
        HttpApiClient.getInstance().saveFavoriteSort(presenter.buildSortJson(), new SaveCallback(presenter, getContext()));
    }

    boolean isMainApp(int position) {
        // A position counts only inside the main part and only for type-0 items, so headers and
        // type-5 cells neither move nor take a moved app. NO_POSITION (-1) also fails the range
        // check.
        return position >= 0 && position < appAdapter.main.size() && appAdapter.get(position).getItemType() == 0;
    }

    /** A drag step in the main grid: the app takes the target's place and the order counts as changed. */
    boolean moveApp(int from, int to) {
        if (!isMainApp(from) || !isMainApp(to)) {
            return false;
        }
        // Removing and then inserting at to moves one item and shifts the ones between by one.
        // Moving 2 to 5 in [a,b,c,d,e,f] gives [a,b,d,e,f,c], the same change notifyItemMoved
        // reports. Adapter positions index shownMainApps here, so the two lists must line up.
        presenter.shownMainApps.add(to, presenter.shownMainApps.remove(from));
        presenter.sortedApps.clear();
        // Rebuilt on every step, so between saves sortedApps always mirrors the normal apps in
        // their shown order.
        presenter.sortedApps.addAll(AppListBuilder.filterNormalApps(presenter.shownMainApps));
        appAdapter.notifyItemMoved(from, to);
        saveButton.setVisibility(presenter.hasChanges() ? View.VISIBLE : View.GONE);
        return true;
    }

    @Override
    public void showApps(List<AppBean> mainApps, List<AppBean> otherApps) {
        appAdapter.show(mainApps, otherApps);
    }

    @Override
    public void showToast(String text) {
        ToastHelper.show(text);
    }

    @Override
    public void onSaved() {
        // Reloads with a new presenter, so the saved order becomes the new starting point and the
        // save button hides.
        loadData();
    }

    /** Rows of the main list followed by rows of the other list, one view per item type. */
    class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * show replaces these references with the caller's lists rather than copying them.
         */
        List<AppBean> main = new ArrayList<>();
        List<AppBean> other = new ArrayList<>();

        void show(List<AppBean> main, List<AppBean> other) {
            this.main = main;
            this.other = other;
            notifyDataSetChanged();
        }

        AppBean get(int position) {
            // Positions below main.size() index main; the rest index other. With 6 main apps,
            // position 8 gives other[2], and a position past both lists throws.
            return position < main.size() ? main.get(position) : other.get(position - main.size());
        }

        boolean isApp(int position) {
            int type = get(position).getItemType();
            return type == 0 || type == 5;
        }

        @Override
        public int getItemCount() {
            return main.size() + other.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The item type doubles as the view type, so onCreateViewHolder builds each layout
            // from it.
            return get(position).getItemType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int pad = DisplayUtils.dp2px(8, parent.getContext());
            View view;
            // Types 0 and 5 are cells with an icon over a name, and type 3 is a blank spacer. All
            // other types are header rows. Type 4 is bold with an extra grey description line, and
            // type 6 uses the theme colour.
            if (viewType == 0 || viewType == 5) {
                LinearLayout item = new LinearLayout(parent.getContext());
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                item.setPadding(pad, pad, pad, pad);
                AppImageView icon = new AppImageView(parent.getContext());
                icon.setImageResource(viewType == 5 ? R.drawable.app_icon_add : R.drawable.app_icon_default);
                // The icon is a square five times the 8dp padding, so 40dp.
                item.addView(icon, pad * 5, pad * 5);
                item.addView(new TextView(parent.getContext()));
                view = item;
            } else if (viewType == 3) {
                view = new View(parent.getContext());
                view.setBackgroundColor(getResources().getColor(R.color.divider));
            } else {
                LinearLayout header = new LinearLayout(parent.getContext());
                header.setOrientation(LinearLayout.VERTICAL);
                header.setPadding(pad * 2, pad, pad * 2, pad);
                TextView name = new TextView(parent.getContext());
                name.setTextColor(getResources().getColor(viewType == 6 ? R.color.app_theme_color : R.color.text_title));
                name.setTypeface(Typeface.DEFAULT, viewType == 4 ? Typeface.BOLD : Typeface.NORMAL);
                header.addView(name);
                if (viewType == 4) {
                    TextView describe = new TextView(parent.getContext());
                    describe.setTextColor(getResources().getColor(R.color.text_gray));
                    header.addView(describe);
                }
                view = header;
            }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppBean bean = get(position);
            if (bean.getItemType() == 3) {
                // A spacer's app name holds its height in dp as digits, so "12" sets 12dp in
                // pixels. A non-numeric name throws NumberFormatException.
                holder.itemView.getLayoutParams().height = DisplayUtils.dp2px(Integer.parseInt(bean.getApp_name()), getContext());
                return;
            }
            ViewGroup group = (ViewGroup) holder.itemView;
            ((TextView) group.getChildAt(isApp(position) ? 1 : 0)).setText(bean.getApp_name());
            if (bean.getItemType() == 4) {
                ((TextView) group.getChildAt(1)).setText(bean.getDescribe());
            }
        }
    }
}

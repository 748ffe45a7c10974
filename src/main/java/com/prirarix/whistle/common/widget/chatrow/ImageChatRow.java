/*
 * Draws an image chat message as a masked thumbnail whose longer side is 120dp, and opens an image
 * browser when tapped. Messages from the sender "admin" are loaded from the remote URL through
 * ImageLoader2. Other received images wait while the SDK thumbnail download is pending, and
 * otherwise go through loadImage. loadImage checks EaseImageCache first, then decodes a local file
 * on an AsyncTask, caches the result by path, and retries the thumbnail download for failed
 * messages. Both async paths compare the row's current message with the one they started for
 * before touching the view, because rows are re-bound.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMMessage.Status;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.utils.EaseImageUtils;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.BitmapUtils;
import com.prirarix.whistle.common.utils.ImageBrowseUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 自定义聊天图片显示
 * 
 */
public final class ImageChatRow extends FileChatRow {
	/** 图片最大边长为120dp*/
	int thumbSize;
	/** image content */
	EMImageMessageBody imageBody;
	/** image view */
	protected ImageView image;
	/**
	 * Fixed from the constructor's message. It selects the remote-URL loading path and the
	 * single-image browser on click.
	 */
	private final boolean isAdmin;
	
	public ImageChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
		isAdmin = "admin".equals(message.getFrom());
	}

	@Override
	protected final void onInflatView() {
		inflater.inflate(message.direct() == Direct.RECEIVE ? R.layout.ease_row_received_picture_ws : R.layout.ease_row_sent_picture_ws, this);
	}

	@Override
	protected final void onFindViewById() {
		percentageView = (TextView) findViewById(R.id.percentage);
		image = (ImageView) findViewById(R.id.image);
	}

	@Override
	protected final void onSetUpView() {
		// 120dp in pixels; at density 2.0 this is 240 px, the target length of the thumbnail's
		// longer side.
		thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, getResources().getDisplayMetrics());
		imageBody = (EMImageMessageBody) message.getBody();
	     if (message.direct() == Direct.RECEIVE) {
	    	 if (isAdmin) {
	    		final EMMessage loadingMessage = message;
	    		ImageLoader2.loadBitmap(context, imageBody.getRemoteUrl(), new SimpleTarget<Bitmap>() {
					@Override
					public final void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
						// A row re-bound to another message meanwhile keeps that message's image.
						if (message != loadingMessage) {
							return;
						}
						// Scales by the longer side so the result fits a thumbSize square. An
						// 800x400 bitmap at thumbSize 240 gets scale 0.3 and becomes 240x120;
						// smaller images are scaled up the same way.
						float scale;
						if (bitmap.getWidth() > bitmap.getHeight()) {
							scale = (float) thumbSize / bitmap.getWidth();
						} else {
							scale = (float) thumbSize / bitmap.getHeight();
						}
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						// Combines the scaled bitmap with the chat_bg_image_nor drawable, decoded
						// to the same width and height, through BitmapUtils.maskBitmap.
						Bitmap c = BitmapUtils.maskBitmap(bitmap, BitmapUtils.decodeResource(getResources(), R.drawable.chat_bg_image_nor, bitmap.getWidth(), bitmap.getHeight()));
						image.setImageBitmap(c);
					}
				});
	    		// The remote load reports no download progress here, so the progress widgets are
	    		// hidden at once. percentageView is null-checked because the layout may lack it.
	    		progressBar.setVisibility(View.INVISIBLE);
	    		if (percentageView != null) {
	    			percentageView.setVisibility(View.INVISIBLE);
	    		}
	    	 } else {
			     // While the SDK is still fetching the thumbnail, the row shows only the
			     // placeholder and registers the receive callback instead of decoding anything.
			     if (imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING || imageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
			    	 image.setImageResource(R.drawable.chat_img_loading);
			    	 setMessageReceiveCallback();
				} else{
					 progressBar.setVisibility(View.GONE);
					 percentageView.setVisibility(View.GONE);
			    	 image.setImageResource(R.drawable.chat_img_loading);
			    	 String localPath = imageBody.thumbnailLocalPath();
			    	 // If the SDK's thumbnail path has no file, falls back to the thumbnail path
			    	 // EaseImageUtils derives from the local image URL.
			    	 if (!new File(localPath).exists()) {
						localPath = EaseImageUtils.getThumbnailImagePath(imageBody.getLocalUrl());
					 }
					loadImage(localPath, image, imageBody.getLocalUrl(), message);
				}
	    	 }
		} else {
			//send message
			image.setImageResource(R.drawable.chat_img_loading);
    		String localUrl = imageBody.getLocalUrl();
			// Sent images read the thumbnail path derived from the local file. The local file
			// itself is passed so loadImage can use it as the last fallback.
			loadImage(EaseImageUtils.getThumbnailImagePath(imageBody.getLocalUrl()), image, localUrl, message);
			updateStatus();
		}
	}

	@Override
	protected final void onUpdateView() {
		super.onUpdateView();
	}

	@Override
	protected final void onBubbleClick() {
		// Admin images browse only their remote URL, at index 0.
		if (message != null && isAdmin) {
			ArrayList<String> list = new ArrayList<>();
			list.add(imageBody.getRemoteUrl());
			ImageBrowseUtils.show(context, list, bubbleLayout, 0);
		} else {
			// Opening a received single-chat image also sends its read receipt. Failures are only
			// logged, and the local acked flag is not set here.
			if (message != null && message.direct() == Direct.RECEIVE && !message.isAcked() && message.getChatType() == ChatType.Chat) {
				try {
					EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ArrayList<String> imagePathList = adapter.getImagePathList();
			// Finds this image in the adapter's list by local path, then by remote URL, else
			// starts at 0. With a list [a.jpg, b.jpg] and only the remote URL matching b.jpg, the
			// browser opens at index 1.
			int indexOf = imagePathList.indexOf(imageBody.getLocalUrl());
			if (indexOf==-1) {
				indexOf = imagePathList.indexOf(imageBody.getRemoteUrl());
			}
			if (indexOf==-1) {
				indexOf=0;
			}
			ImageBrowseUtils.show(context, imagePathList, bubbleLayout, indexOf);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private boolean loadImage(final String path, final ImageView imageView, final String localUrl, final EMMessage message) {
		// The cache key is the thumbnail path, the same key that onPostExecute uses for put, so
		// binding the same image again skips decoding.
		Bitmap bitmap = EaseImageCache.getInstance().get(path);
		if (bitmap != null) {
			// The ImageView is resized to the bitmap's pixel size so the view wraps the thumbnail.
			imageView.getLayoutParams().width = bitmap.getWidth();
			imageView.getLayoutParams().height = bitmap.getHeight();
			imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
			imageView.requestLayout();
		} else {
			new AsyncTask() {
				@Override
				@SuppressLint("WrongThread")
				protected final Object doInBackground(Object[] params) {
					// Tries three sources in order: the given path, the SDK thumbnail path, then
					// the original local file for sent messages only. That last source is decoded
					// but not scaled or masked, and the result is null if no source exists.
					Bitmap thumbnail = null;
					File file = new File(path);
					if (file.exists()) {
						thumbnail = BitmapUtils.decodeFile(path, thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
						float scale;
						if (thumbnail.getWidth() > thumbnail.getHeight()) {
							scale = (float) thumbSize / thumbnail.getWidth();
						} else {
							scale = (float) thumbSize / thumbnail.getHeight();
						}
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
						thumbnail = BitmapUtils.maskBitmap(thumbnail, BitmapUtils.decodeResource(getResources(), R.drawable.chat_bg_image_nor, thumbnail.getWidth(), thumbnail.getHeight()));
					} else if (new File(imageBody.thumbnailLocalPath()).exists()) {
						thumbnail = BitmapUtils.decodeFile(imageBody.thumbnailLocalPath(), thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
						float scale;
						if (thumbnail.getWidth() > thumbnail.getHeight()) {
							scale = (float) thumbSize / thumbnail.getWidth();
						} else {
							scale = (float) thumbSize / thumbnail.getHeight();
						}
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
						thumbnail = BitmapUtils.maskBitmap(thumbnail, BitmapUtils.decodeResource(getResources(), R.drawable.chat_bg_image_nor, thumbnail.getWidth(), thumbnail.getHeight()));
					} else {
						if (message.direct() == Direct.SEND && localUrl != null && new File(localUrl).exists()) {
							thumbnail = BitmapUtils.decodeFile(localUrl, thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
						}
					}
					return thumbnail;
				}

				@Override
				protected final void onPostExecute(Object obj) {
					// A row re-bound to another message meanwhile keeps that message's image.
					if (ImageChatRow.this.message != message) {
						return;
					}
					Bitmap thumbnail = (Bitmap) obj;
					if (thumbnail != null) {
						imageView.getLayoutParams().width = thumbnail.getWidth();
						imageView.getLayoutParams().height = thumbnail.getHeight();
						imageView.setImageDrawable(new BitmapDrawable(getResources(), thumbnail));
						imageView.requestLayout();

						// Only successful decodes are cached, so a null result is tried again on
						// the next bind.
						EaseImageCache.getInstance().put(path, thumbnail);
					} else {
						// With no thumbnail and a failed message, the thumbnail download is
						// restarted on a new thread, off the UI thread, but only when the network
						// is available.
						if (message.status() == EMMessage.Status.FAIL) {
							if (WhistleUtils.isNetworkAvailable(activity)) {
								new Thread(new Runnable() {
									@Override
									public final void run() {
										EMClient.getInstance().chatManager().downloadThumbnail(message);
									}
								}).start();
							}
						}
					}
				}
			}.execute();
		}
		return true;
	}
}

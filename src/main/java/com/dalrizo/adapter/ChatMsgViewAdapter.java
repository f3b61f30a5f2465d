/*
 * Binds a list of ImMessageAll chat entries to list rows. Each row uses one of six layouts, chosen
 * from the sender side (isCommessage) and the message type, and is filled with text, voice, image,
 * hongbao or share content through a cached ViewHolder. getItemViewType drives both inflation in
 * getView and ListView recycling, so a recycled row always comes from a matching layout. Taps
 * branch out: voice content plays through one MediaPlayer owned by the adapter, hongbao rows post
 * an open request through the hosting BaseActivity and then start HongbaoDetailActivity, and share
 * rows open WebViewActivity only for an http or https link.
 */
package com.dalrizo.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrizo.activity.HongbaoDetailActivity;
import com.dalrizo.activity.WebViewActivity;
import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.hongbao.HongbaoAll;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.FaceConversionUtil;
import com.dalrizo.util.MyLog;
import com.dalrizo.yiku.BaseActivity;
import com.dalrizo.yiku.R;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 对话框Adapter
 * 
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * Log tag.
	 */
	public static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

	/**
	 * Used for inflation, expression conversion and starting activities; onOpenHongbao casts it to
	 * BaseActivity, so a hongbao tap needs a context of that type.
	 */
	private Context ctx;

	private List<ImMessageAll> coll;

	/**
	 * One player shared by every row; playMusic stops whatever is playing before loading a new
	 * file, so only one clip sounds at a time.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	private LayoutInflater mInflater;

	/**
	 * Layout type ids 0 to 5; they must stay below getViewTypeCount because ListView uses them to
	 * pick a recycle pool.
	 */
	final int TYPE_LEFT = 0;

	final int TYPE_RIGHT = 1;

	final int TYPE_HONGBAO_LET = 2;

	final int TYPE_HONGBAO_RIGHT = 3;

	final int TYPE_SHARE_LET = 4;

	final int TYPE_SHARE_RIGHT = 5;

	public ChatMsgViewAdapter(Context context, List<ImMessageAll> coll) {
		this.ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Incoming messages map to the left layouts and outgoing ones to the right; on each side
		// hongbao and share get their own layouts, and every other type, voice and image included,
		// uses the plain one. For example, an outgoing share message gives TYPE_SHARE_RIGHT (5).
		ImMessageAll entity = coll.get(position);

		boolean isComMsg = entity.isCommessage();

		if (isComMsg) {
			if (entity.getType().equals(Appconfig.MSGTYPE_HONGBAO))
				return TYPE_HONGBAO_LET;
			else if (entity.getType().equals(Appconfig.MSGTYPE_SHARE))
				return TYPE_SHARE_LET;
			else
				return TYPE_LEFT;
		} else {
			if (entity.getType().equals(Appconfig.MSGTYPE_HONGBAO))
				return TYPE_HONGBAO_RIGHT;
			else if (entity.getType().equals(Appconfig.MSGTYPE_SHARE))
				return TYPE_SHARE_RIGHT;
			else
				return TYPE_RIGHT;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ constants, or recycling breaks for a type at or above
		// this count.
		return 6;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final ImMessageAll entity = coll.get(position);

		boolean isComMsg = entity.isCommessage();

		int type = getItemViewType(position);

		// A new row inflates the layout for its type; a recycled convertView already has that
		// type, so its tagged holder is reused.
		if (convertView == null) {
			switch (type) {
			case TYPE_LEFT:
				convertView = mInflater.inflate(R.layout.listview_item_chat_left, null);
				break;
			case TYPE_RIGHT:
				convertView = mInflater.inflate(R.layout.listview_item_chat_right, null);
				break;
			case TYPE_HONGBAO_LET:
				convertView = mInflater.inflate(R.layout.listview_item_chat_hongbao_left, null);
				break;
			case TYPE_HONGBAO_RIGHT:
				convertView = mInflater.inflate(R.layout.listview_item_chat_hongbao_right, null);
				break;
			case TYPE_SHARE_LET:
				convertView = mInflater.inflate(R.layout.listview_item_chat_share_left, null);
				break;
			case TYPE_SHARE_RIGHT:
				convertView = mInflater.inflate(R.layout.listview_item_chat_share_right, null);
				break;
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.isComMsg = isComMsg;
			viewHolder.imageViewHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.textViewHead = (TextView) convertView.findViewById(R.id.tv_head);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			viewHolder.relativeLayoutContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Fields below are set on every bind because a recycled row still shows the message it
		// held before.
		viewHolder.tvSendTime.setText(entity.getDateTime());
		viewHolder.tvContent.setVisibility(View.VISIBLE);
		// Only the plain layouts hide the image here; the image branch turns it back on.
		if (type == TYPE_LEFT || type == TYPE_RIGHT) {
			viewHolder.imageView.setVisibility(View.GONE);
		}

		if (entity.getType().equals(Appconfig.MSGTYPE_VOICE)) {
			// A voice row shows only spaces and a speaker icon, placed on the left for incoming
			// and on the right for outgoing.
			viewHolder.tvContent.setText("         ");
			if (isComMsg) {
				viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing02, 0, 0,
						0);
			} else {
				viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
			}

			viewHolder.tvTime.setText("");
		} else if (entity.getType().equals(Appconfig.MSGTYPE_IMG)) {
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.imageView.setVisibility(View.VISIBLE);
			// The file path is the external storage root plus "/" plus voicedir, e.g. root
			// "/sdcard" and voicedir "chat/a.jpg" give "/sdcard/chat/a.jpg".
			String picName = Environment.getExternalStorageDirectory() + "/" + entity.getVoicedir();
			viewHolder.imageView.setImageURI(Uri.parse(picName));
		} else if (entity.getType().equals(Appconfig.MSGTYPE_HONGBAO)) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setText(entity.getContent());
		}

		else {
			// Clearing the compound drawables removes a speaker icon left on a recycled voice row.
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(ctx,
					entity.getContent());
			viewHolder.tvContent.setText(spannableString);
			viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			viewHolder.tvTime.setText("");
		}

		// The listener is replaced on each bind so it captures this row's entity; a tap plays
		// audio only when the content contains ".aac".
		viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (entity.getContent().contains(".aac")) {
					String voicePath = Environment.getExternalStorageDirectory() + "/" + entity.getVoicedir();
					playMusic(voicePath);
				}
			}
		});

		viewHolder.tvUserName.setText(entity.getUserName());

		// 头像
		String str = entity.getUserName();
		String headNameString = null;
		// The avatar placeholder shows the last two characters of the name, e.g. "ABC" gives "BC".
		// An empty name clears it, so a recycled row does not keep the previous sender's text.
		if (str.length() >= 2) {
			headNameString = str.substring(str.length() - 2, str.length());
			viewHolder.textViewHead.setText(headNameString);
		} else if (str.length() == 1) {
			headNameString = str;
			viewHolder.textViewHead.setText(headNameString);
		} else {
			viewHolder.textViewHead.setText("");
		}
		viewHolder.textViewHead.setVisibility(View.VISIBLE);

		// Final copy for the callback: the name placeholder stays visible until the loader calls
		// finish, which hides it.
		final ViewHolder finalViewHolder = viewHolder;
		CommUtil.displayImage(entity.getHeadImg(), viewHolder.imageViewHead, Appconfig.displayImageOptions,
				new CommUtil.ImageLoderCallBack() {

					@Override
					public void finish() {
						finalViewHolder.textViewHead.setVisibility(View.GONE);

					}
				});

		// Only hongbao and share rows react to a tap on the content area; other types ignore it.
		viewHolder.relativeLayoutContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果是红包
				if (entity.getType().equals(Appconfig.MSGTYPE_HONGBAO)) {
					onOpenHongbao(entity.getHid(), entity.isCommessage());
				} else if (entity.getType().equals(Appconfig.MSGTYPE_SHARE)) {
					// Share content is split on the single quote as "title'pageUrl'imageUrl". Without
					// a page URL no shop opens.
					String[] strings = entity.getContent().split("'");
					onOpenShop(strings.length > 1 ? strings[1] : null, "店铺详情");
				}
			}
		});

		// 如果是店铺分享
		if (entity.getType().equals(Appconfig.MSGTYPE_SHARE)) {
			String[] stringsContent = entity.getContent().split("'");
			viewHolder.tvContent.setText(stringsContent[0]);
			CommUtil.displayImage(stringsContent.length > 2 ? stringsContent[2] : null, viewHolder.imageView, Appconfig.displayImageOptions,
					new CommUtil.ImageLoderCallBack() {

						@Override
						public void finish() {

						}
					});
		}
		return convertView;
	}

	private void onOpenShop(String url, String title) {
		// Anything but an http or https link with a host is dropped silently.
		if (!isWebUrl(url)) {
			return;
		}
		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra(Appconfig.INTENTEXTRUETITLE, title);
		ctx.startActivity(intent);
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url.trim());
		String scheme = uri.getScheme();
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
				&& uri.getHost() != null && uri.getHost().length() > 0;
	}

	/**
	 * Posts hid to the open endpoint through the hosting BaseActivity; on success the JSON body is
	 * parsed into HongbaoAll and handed to HongbaoDetailActivity. Failure is only logged.
	 */
	private void onOpenHongbao(String hid, final boolean isComMsg) {
		// 参数配置
		RequestParams requestParams = new RequestParams(Appconfig.URL_openhongbao);
		requestParams.addBodyParameter("hid", hid);
		((BaseActivity) ctx).onPost(requestParams, new BaseActivity.HttpCallBack() {

			@Override
			public void onSuccess(String content, String message) {
				MyLog.V(content + message);

				HongbaoAll hongbaoAll = new Gson().fromJson(content, HongbaoAll.class);
				Intent intent = new Intent(ctx, HongbaoDetailActivity.class);
				Bundle bundle = new Bundle();

				// "self" is true for outgoing messages and false for incoming; the two branches
				// differ only in that flag.
				if (isComMsg) {
					bundle.putBoolean("self", false);
					bundle.putSerializable("hongbaoAll", hongbaoAll);
					intent.putExtras(bundle);
				} else {
					bundle.putBoolean("self", true);
					bundle.putSerializable("hongbaoAll", hongbaoAll);
					intent.putExtras(bundle);
				}
				ctx.startActivity(intent);

			}

			@Override
			public void onFailure(String errorMsg) {
				MyLog.V(errorMsg);

			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * Stops any current clip, resets to the idle state, then sets the source, prepares
	 * synchronously on the calling thread and starts. Any exception, such as a missing file, is
	 * printed and playback is skipped.
	 */
	private void playMusic(String path) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();// 把各项参数恢复到初始状态
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare(); // 进行缓冲
			mMediaPlayer.start();// 开始播放
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Held in the row's tag; isComMsg is set only when the row is first inflated.
	 */
	static class ViewHolder {
		public TextView tvSendTime;

		public TextView tvUserName;

		public TextView tvContent;

		public TextView tvTime;

		public boolean isComMsg = true;

		public ImageView imageViewHead;

		public ImageView imageView;

		public TextView textViewHead;

		public RelativeLayout relativeLayoutContent;
	}
}

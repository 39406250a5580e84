/*
 * Builds a comment dialog for one scenic spot and posts the text on a background thread. The
 * publish button rejects blank input, shows a progress dialog and starts a thread that calls
 * publish and sends 1 or 0 to the handler. The handler belongs to the thread that created this
 * object; it dismisses the progress dialog and shows the outcome.
 */
package com.talvetro.ego.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talvetro.ego.model.order.Comments;
import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.view.R;

/**
 * 景点点评dialog
 */
public class CommentDialog {

	private Activity mContext;
	private String scenicId;
	// 登录后得到的用户（其中存的是用户 id）
	private String userName;
	private ProgressDialog progressDialog;

	public CommentDialog(Activity context, String scenicId, String userName) {
		this.mContext = context;
		this.scenicId = scenicId;
		this.userName = userName;
	}

	/**
	 * 点评框；发表时点评内容不能为空
	 */
	public AlertDialog.Builder CommentShowDialog() {
		View commentView = LayoutInflater.from(mContext).inflate(R.layout.add_comment, null);
		final EditText etCommentContent = (EditText) commentView.findViewById(R.id.etCommentContent);
		// Returns the builder without showing it, so the caller calls show.
		return new AlertDialog.Builder(mContext).setTitle(R.string.publishComment).setView(commentView)
				.setPositiveButton(R.string.publish, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String content = etCommentContent.getText().toString().trim();
						// The input is trimmed, so whitespace-only text counts as empty; the
						// dialog still closes, because AlertDialog buttons dismiss it.
						if (content.length() == 0) {
							Toast.makeText(mContext, R.string.commentContentIsNull, Toast.LENGTH_SHORT).show();
							return;
						}
						progressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading));
						new Thread() {
							public void run() {
								handler.sendEmptyMessage(publish(content) ? 1 : 0);
							}
						}.start();
					}
				}).setNegativeButton(R.string.cancel, null);
	}

	/**
	 * 发表点评，服务器返回点评内容即为成功
	 */
	private boolean publish(String content) {
		Comments comments = new Comments();
		// The scenic id is sent as the order id.
		comments.setOrderId(scenicId);
		comments.setUserId(userName);
		comments.setComments(content);
		try {
			Comments result = XmlUtil.doAddCommentGet(comments);
			// Any exception, or a reply without comment text, counts as failure.
			return result != null && result.getComments() != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// progressDialog is set before the thread starts, so it exists when the message
			// arrives.
			progressDialog.dismiss();
			Toast.makeText(mContext, msg.what == 1 ? R.string.publishSuccess : R.string.publishFail, Toast.LENGTH_LONG).show();
		}
	};
}

package com.valvifen.gis.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

/**
 * 弹出框封装<br/>
 */
public class UtilDialog {

	/**
	 * Only one progress dialog exists at a time, shared by all callers.
	 */
	private static ProgressDialog mProgressDialog;

	/**
	 * 显示一个单选列表形式的对话框
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            标题的资源Id
	 * @param items
	 *            列表项数组
	 * @param checkedItem
	 *            默认选中项
	 * @param positiveBtnText
	 *            确定按钮文字的资源Id
	 * @param negativeBtnText
	 *            取消按钮文字的资源Id
	 * @param click
	 *            列表项及按钮点击事件监听器
	 */
	public static void showSingleChoiceDialog(Context context, int message,
			String[] items, int checkedItem, int positiveBtnText,
			int negativeBtnText, DialogInterface.OnClickListener click) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(message);
		// The same listener receives list picks (index 0 and up) and button presses
		// (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE, which are negative).
		builder.setSingleChoiceItems(items, checkedItem, click);
		builder.setPositiveButton(positiveBtnText, click);
		builder.setNegativeButton(negativeBtnText, click);
		builder.show();
	}

	/**
	 * 显示一个列表形式的对话框<br/>
	 * 如： showListDialog(this,R.string.src, R.array.dialog_choice_item,
	 * listener);
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param itemsId
	 *            列表项数组的资源Id
	 * @param click
	 *            列表项点击事件监听器
	 */
	public static void showListDialog(Context context, int title, int itemsId,
			DialogInterface.OnClickListener click) {
		Resources rs = context.getResources();
		// Resolves the title string and item array from resources, then delegates.
		showListDialog(context, rs.getString(title), rs.getStringArray(itemsId),
				click);
	}

	/**
	 * 显示一个列表形式的对话框<br/>
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param items
	 *            列表项数组
	 * @param click
	 *            列表点击事件监听器
	 */
	public static void showListDialog(Context context, String title,
			String[] items, DialogInterface.OnClickListener click) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, click);
		builder.show();
	}

	/**
	 * 显示进度条对话框<br/>
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            文本
	 * @param cancelable
	 */
	public static void showProgressDialog(Context context, String msg,
			boolean cancelable) {
		// Closes any showing dialog first, so repeated calls do not stack dialogs.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(msg);
		// Only controls touches outside the dialog. The back key can still cancel it.
		mProgressDialog.setCanceledOnTouchOutside(cancelable);
		mProgressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (mProgressDialog == null) {
			return;
		}
		// The reference is cleared only when the dialog was showing. A dialog that was already
		// closed stays referenced until the next show.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}

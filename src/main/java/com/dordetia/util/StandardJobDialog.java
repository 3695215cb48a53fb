/*
 * A confirm/cancel dialog that reports the tapped button to a DialogResultListener and then
 * dismisses itself. The layout is inflated in onCreate, so showTitle may be called before the
 * dialog is shown: the title is stored and then applied when initView runs refreshTexts.
 * applyDefaults reports true for the confirm button, and layoutWindow reports false for the cancel
 * button.
 */
package com.dordetia.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordetia.activity.R;
import com.dordetia.utils.TipDialog;

/**
 * 标准作业提示对话框
 */
public class StandardJobDialog extends TipDialog implements View.OnClickListener {
	private DialogResultListener listener;

	// 标题、取消按钮、确定按钮
	private TextView titleView;
	private TextView cancelView;
	private TextView confirmView;

	// 标题、取消按钮文字、确定按钮文字
	private String title;
	private String cancelText;
	private String confirmText;

	/** 运行的上下文 */
	private Context context3;

	/**
	 * 构造器
	 */
	public StandardJobDialog(Context context, DialogResultListener l) {
		super(context);
		this.context3 = context;
		listener = l;
	}

	/**
	 * 显示标题
	 * 
	 * @param title
	 *            标题
	 * @return 当前对话框
	 */
	public StandardJobDialog showTitle(String title) {
		// An empty title keeps the previous one, or the layout's own text if none was set.
		if (!TextUtils.isEmpty(title)) {
			this.title = title;
		}
		refreshTexts();
		return this;
	}

	/**
	 * The listener is notified before the dialog is dismissed; with a null listener the dialog
	 * only dismisses.
	 */
	private void applyDefaults() {
		if (listener != null) {
			listener.onResult(this, true);
		}
		dismiss();
	}

	private void layoutWindow() {
		if (listener != null) {
			listener.onResult(this, false);
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Touches outside the dialog do not close it, so the result normally comes from the two
		// buttons.
		setCanceledOnTouchOutside(false);
		initView();
	}

	/**
	 * 初始化对话框界面
	 */
	private void initView() {
		View view = getLayoutInflater().inflate(R.layout.layout_standard_job_dialog, null);
		titleView = (TextView) view.findViewById(R.id.tv_standard_job_name_dialog);
		cancelView = (TextView) view.findViewById(R.id.tv_standard_job_cancel_dialog);
		confirmView = (TextView) view.findViewById(R.id.tv_standard_job_confirm_dialog);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bindListeners();
		refreshTexts();
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		confirmView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	/**
	 * 更新标题、确定按钮显示的文字、取消按钮显示的文字
	 */
	private void refreshTexts() {
		// The views are null until initView has run, so calls made earlier only store the text.
		if (titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		if (confirmView != null && !TextUtils.isEmpty(confirmText)) {
			confirmView.setText(confirmText);
		}
		if (cancelView != null && !TextUtils.isEmpty(cancelText)) {
			cancelView.setText(cancelText);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view id; only the two button views have this listener.
		switch (v.getId()) {
		case R.id.tv_standard_job_cancel_dialog:
			// 取消
			layoutWindow();
			break;
		case R.id.tv_standard_job_confirm_dialog:
			// 确定
			applyDefaults();
			break;
		default:
			break;
		}
	}

	/**
	 * 对话框点击结果监听器
	 */
	public interface DialogResultListener {

		/**
		 * 处理对话框点击结果
		 * 
		 * @param dialog
		 *            触发结果的对话框
		 * @param result
		 *            结果true表示点击确定，false表示点击取消
		 */
		void onResult(Dialog dialog, boolean result);

	}

}

/*
 * Wraps an AlertDialog around a custom layout with a title bar, a message or custom content area,
 * and up to three buttons separated by line views. The constructor inflates the layout and looks
 * up each child once, so setters work on the same views before or after show. show installs the
 * layout into the dialog window and sizes it. The title bar and each button, with its separator
 * lines, are made visible by the setters that fill them.
 */
package com.norvonor.mytaxi.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.mytaxi.R;

/**
 * 自定义对话框
 *
 */
@SuppressLint("NewApi")
public class MyAlertDialog{

	private Context context;
	private AlertDialog dialog;
	private TextView title;
	private TextView titleline;
	private TextView linea;
	private TextView lineb;
	private TextView linec;
	private Button leftBtn, mindBtn, rightBtn;
	private LinearLayout titlelay;
	private LinearLayout contentlay;
	private TextView contentMsg;
	private LinearLayout bottomLay;
	private LayoutInflater inflater;
	private View dialogView;
	
	public MyAlertDialog(Context context){
		this.context=context;
		inflater=LayoutInflater.from(context);
		dialogView=inflater.inflate(R.layout.myalertdialog, null);
		init();
		// The AlertDialog is created after init, and show replaces its own layout with dialogView.
		dialog=new AlertDialog.Builder(context).create();
	}
	/**
	 * 初始化所有控件
	 */
	private void init() {
		bottomLay=(LinearLayout)dialogView.findViewById(R.id.mydialog_btn);
		contentlay=(LinearLayout)dialogView.findViewById(R.id.mydialog_content);
		contentMsg=(TextView)dialogView.findViewById(R.id.mydialog_msg);
		titlelay=(LinearLayout)dialogView.findViewById(R.id.mydialog_titlelay);
		title=(TextView)dialogView.findViewById(R.id.mydialog_title);
		titleline=(TextView)dialogView.findViewById(R.id.mydialog_titleline);
		leftBtn=(Button)dialogView.findViewById(R.id.mydialog_leftBtn);
		mindBtn=(Button)dialogView.findViewById(R.id.mydialog_mindBtn);
		rightBtn=(Button)dialogView.findViewById(R.id.mydialog_rightBtn);			
		linea=(TextView)dialogView.findViewById(R.id.mydialog_linea);
		lineb=(TextView)dialogView.findViewById(R.id.mydialog_lineb);
		linec=(TextView)dialogView.findViewById(R.id.mydialog_linec);
	}
	
	/**
	 * Content is set after dialog.show() because AlertDialog installs its own layout when first
	 * shown, which would overwrite content set earlier. The width is four fifths of the screen: a
	 * 1080 pixel display gives 1080 - 216 = 864, and the height keeps the window's default.
	 */
	public void show(){
		dialog.show();
		dialog.getWindow().setContentView(dialogView);
		WindowManager windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth() -display.getWidth()/5; 
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Does nothing when the dialog is not showing.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return (dialog != null) ? dialog.isShowing() : false;
	}
	
	/**
	 * Controls whether the back key cancels the dialog; the AlertDialog exists from the
	 * constructor on, so this works before show.
	 */
	public void setCancelable(boolean bool){
		dialog.setCancelable(bool);
	}
	
	/**
	 * 设置对话框内容
	 * @param view
	 */
	public void setContentView(View view){
		// Clears earlier content so repeated calls replace views rather than stack them.
		contentlay.removeAllViews();
		contentlay.addView(view);
	}
	
	/**
	 * 设置title背景
	 * @param drawable
	 */
	@SuppressLint("NewApi")
	public void setTitlelay(Drawable drawable){
		// View.setBackground needs API level 16 or later.
		titlelay.setBackground(drawable);
	}
	/**
	 * 设置对话框title背景颜色
	 * @param color
	 */
	public void setTitlelay(int color){
		// Takes a color value, not a resource id, unlike setTitleColor(int).
		titlelay.setBackgroundColor(color);
	}
	/**
	 * 设置对话框title背景图片
	 * @param resid
	 */
	public void setTitlelayResource(int resid){
		titlelay.setBackgroundResource(resid);
	}
	/**
	 * 设置title下面的line背景
	 * @param drawable
	 */
	@SuppressLint("NewApi")
	public void setTitleLine(Drawable drawable){
		titleline.setBackground(drawable);
	}
	/**
	 * Takes a color value; setTitleLineResource takes a resource id instead.
	 */
	public void setTitleLine(int color){
		titleline.setBackgroundColor(color);
	}
	public void setTitleLineResource(int resid){
		titleline.setBackgroundResource(resid);
	}
	/**
	 * 设置线背景
	 * @param drawable
	 */
	@SuppressLint("NewApi")
	public void setLine(Drawable drawable){
		// All three button separators get the same background.
		linea.setBackground(drawable);
		lineb.setBackground(drawable);
		linec.setBackground(drawable);
	}
	public void setLine(int color){
		linea.setBackgroundColor(color);
		lineb.setBackgroundColor(color);
		linec.setBackgroundColor(color);
	}
	public void setLineResource(int resid){
		linea.setBackgroundResource(resid);
		lineb.setBackgroundResource(resid);
		linec.setBackgroundResource(resid);
	}
	/**
	 * 设置message字体颜色
	 * @param colors
	 */
	public void setMsssageColor(ColorStateList colors){
		contentMsg.setTextColor(colors);
	}
	public void setMsssageColor(int id){
		// The int is a color resource id, resolved through the context's resources.
		contentMsg.setTextColor(context.getResources().getColor(id));
	}
	/**
	 * 设置message字体大小
	 * @param size
	 */
	public void setMessageSize(float size){
		contentMsg.setTextSize(size);
	}
	/**
	 * 设置对话框message
	 * @param msg
	 */
	public void setMessage(String msg){
		// Setting a message also makes the message view visible.
		contentMsg.setText(msg);
		contentMsg.setVisibility(View.VISIBLE);
	}
	/**
	 * 设置title的字体颜色
	 * @param colors
	 */
	public void setTitleColor(ColorStateList colors){
		title.setTextColor(colors);
	}
	public void setTitleColor(int id){
		title.setTextColor(context.getResources().getColor(id));
	}
	/**
	 * 设置title字体大小
	 * @param size
	 */
	public void setTitleSize(float size){
		title.setTextSize(size);
	}
	/**
	 * 设置对话框title
	 * @param title
	 */
	public void setTitle(String title){
		// Shows the title bar and its underline along with the text.
		titlelay.setVisibility(View.VISIBLE);
		titleline.setVisibility(View.VISIBLE);
		this.title.setText(title);
	}
	/**
	 * 设置对话框左边按钮字体的颜色
	 * @param color
	 */
	public void setPositiveColor(int color){
		// The int is a color resource id resolved through resources, while
		// setPositiveBackgroundColor takes a raw color value.
		leftBtn.setTextColor(context.getResources().getColor(color));
	}
	/**
	 * 设置对话框左边按钮字体的颜色
	 * @param colors
	 */
	public void setPositiveColor(ColorStateList colors){
		leftBtn.setTextColor(colors);
	}
	/**
	 * 设置对话框左边按钮字体的大小
	 * @param size
	 */
	public void setPositiveSize(float size){
		leftBtn.setTextSize(size);
	}
	/**
	 * 设置对话框左边按钮的背景颜色
	 * @param color
	 */
	public void setPositiveBackgroundColor(int color){
		leftBtn.setBackgroundColor(color);
	}
	/**
	 * 设置左边按钮的背景图片
	 * @param background
	 */
	@SuppressLint("NewApi")
	public void setPositiveBackground(Drawable background){
		leftBtn.setBackground(background);
	}
	/**
	 * 设置左边按钮的背景图片
	 * @param resid
	 */
	public void setPositiveBackground(int resid){
		leftBtn.setBackgroundResource(resid);
	}

	public void setPositiveButton(String str, final View.OnClickListener listener){
		// Shows the button row and the first separator along with the left button; nothing here
		// dismisses the dialog on click, so the listener must call dismiss when it should close.
		bottomLay.setVisibility(View.VISIBLE);
		linea.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(str);
		leftBtn.setOnClickListener(listener);
	}
	
	/**
	 * 设置右边按钮的字的颜色
	 * @param color
	 */
	public void setNegativeColor(int color){
		// The int is a color resource id, as for the other button color setters.
		rightBtn.setTextColor(context.getResources().getColor(color));
	}
	/**
	 * 设置右边按钮的字的颜色
	 * @param colors
	 */
	public void setNegativeColor(ColorStateList colors){
		rightBtn.setTextColor(colors);
	}
	/**
	 * 设置右边按钮字的大小
	 * @param size
	 */
	public void setNegativeSize(float size){
		rightBtn.setTextSize(size);
	}
	/**
	 * 设置右边按钮的背景颜色
	 * @param color
	 */
	public void setNegativeBackgroundColor(int color){
		rightBtn.setBackgroundColor(color);
	}
	/**
	 * 设置右边按钮的背景图片
	 * @param background
	 */
	@SuppressLint("NewApi")
	public void setNegativeBackground(Drawable background){
		rightBtn.setBackground(background);
	}
	/**
	 * 设置右边按钮的背景图片
	 * @param resid
	 */
	public void setNegativeBackground(int resid){
		rightBtn.setBackgroundResource(resid);
	}

	public void setNegativeButton(String str, final View.OnClickListener listener){
		// The right button also shows separator linec, which the left and middle buttons leave
		// alone.
		bottomLay.setVisibility(View.VISIBLE);
		linea.setVisibility(View.VISIBLE);
		linec.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(str);
		rightBtn.setOnClickListener(listener);
	}
	
	/**
	 * 设置中间button字的颜色
	 * @param color
	 */
	public void setNeutralColor(int color){
		mindBtn.setTextColor(context.getResources().getColor(color));
	}
	/**
	 * 设置中间button字的颜色
	 * @param colors
	 */
	public void setNeutralColor(ColorStateList colors){
		mindBtn.setTextColor(colors);
	}
	/**
	 * 设置中间button字的大小
	 * @param size
	 */
	public void setNeutralSize(float size){
		mindBtn.setTextSize(size);
	}
	/**
	 * 设置中间按钮的背景颜色
	 * @param color
	 */
	public void setNeutralBackgroundColor(int color){
		mindBtn.setBackgroundColor(color);
	}
	/**
	 * 设置中间按钮的背景图片
	 * @param background
	 */
	@SuppressLint("NewApi")
	public void setNeutralBackground(Drawable background){
		mindBtn.setBackground(background);
	}
	/**
	 * 设置中间按钮的背景图片
	 * @param resid
	 */
	public void setNeutralBackground(int resid){
		mindBtn.setBackgroundResource(resid);
	}
	public void setNeutralButton(String str, final View.OnClickListener listener){
		// The middle button shows lineb besides linea, so with all three buttons set, all three
		// separators appear.
		bottomLay.setVisibility(View.VISIBLE);
		linea.setVisibility(View.VISIBLE);
		lineb.setVisibility(View.VISIBLE);
		mindBtn.setVisibility(View.VISIBLE);
		mindBtn.setText(str);
		mindBtn.setOnClickListener(listener);
	}
}

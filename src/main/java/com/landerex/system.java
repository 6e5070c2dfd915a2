/*
 * Stateless Android helpers that take the Context on each call, so a throwaway instance per use
 * works, as main does for alert.
 */
package com.landerex;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;

//系统公用功能
public class system {

	// 输出调试信息
	public void p(String s) {
		Log.d("test1", s);
	}

	// 程序文件保存目录
	public String getfilepath(Context ctx) {
		return ctx.getFilesDir().getPath();
	}

	public void alert(Context ctx, String s) {
		new AlertDialog.Builder(ctx).setMessage(s).setPositiveButton("确定", null).show();
	}

	// 复制到剪贴板
	public void copy(Context ctx, String s) {
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("违章信息", s));
	}

	// 打开短信编辑
	public void sendSMS(Context ctx, String mobile, String s) {
		// An empty mobile gives plain "smsto:", which opens the composer with no recipient, as the
		// forward-all test expects.
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
		it.putExtra("sms_body", s);
		ctx.startActivity(it);
	}

	// 去除输入框中的空格
	public void strpre2(EditText et) {
		// Only ordinary spaces are removed; tabs and full-width spaces stay.
		et.setText(et.getText().toString().replace(" ", ""));
	}
}

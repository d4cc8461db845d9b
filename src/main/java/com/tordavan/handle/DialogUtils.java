/*
 * Builds, but does not show, an alert with a fixed Chinese notice saying this app will stop
 * working and pointing users to a new app; the caller must call show(). Cancel dismisses the
 * dialog, and confirm opens a fixed web page as a browsable view intent.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class DialogUtils {

    public static AlertDialog.Builder createNewAppAlert(final Activity activity) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage("由於此App將停止運作，如想觀看《時事一覽》電子週刊，請下載新版時事App參與全新「時事共肥計劃」，享受更豐富的內容及更佳用戶體驗。");
        // The back button cannot dismiss it, so the user has to choose a button.
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("確定", new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (activity != null) {
                    Uri uri = Uri.parse("https://www.publisher.example/subscription?utm_source=emag&utm_medium=referral&utm_campaign=oldemag");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // The DEFAULT and BROWSABLE categories limit the view intent to apps that open
                    // web links.
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    activity.startActivity(i);
                }
            }
        });

        return alertDialog;
    }
}

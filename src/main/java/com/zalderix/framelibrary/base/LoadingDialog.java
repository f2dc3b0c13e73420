/*
 * Package-private wrapper around a titleless dialog with the frame_loading layout and a
 * transparent window background. The static show and dismiss methods take the caller's current
 * instance, and show returns the one to keep. That lets each base class hold a single field, with
 * the dialog rebuilt only when the host activity changes.
 */
package com.zalderix.framelibrary.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.zalderix.framelibrary.R;

/**
 * 类描述：BaseSkinActivity 与 BaseSkinFragment 共用的加载框
 */
class LoadingDialog {

    private final Activity mActivity;
    private final Dialog mDialog;

    LoadingDialog(Activity activity) {
        mActivity = activity;
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.frame_loading);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside does not close the dialog; the dialog's default back-key cancel is not
        // changed here.
        mDialog.setCanceledOnTouchOutside(false);
    }

    static LoadingDialog show(Activity activity, LoadingDialog dialog) {
        // With a null or finishing activity nothing is shown, and the caller keeps its previous
        // reference.
        if (activity == null || activity.isFinishing()) {
            return dialog;
        }
        // A dialog created for another activity is replaced, because its window belongs to that
        // activity.
        if (dialog == null || dialog.mActivity != activity) {
            dialog = new LoadingDialog(activity);
        }
        // Repeated show calls while the dialog is visible do not stack.
        if (!dialog.mDialog.isShowing()) {
            dialog.mDialog.show();
        }
        return dialog;
    }

    static void dismiss(LoadingDialog dialog) {
        // Skips dismissing once the host activity is destroyed, or when there is no dialog or it
        // is not showing.
        if (dialog != null && dialog.mDialog.isShowing() && !dialog.mActivity.isDestroyed()) {
            dialog.mDialog.dismiss();
        }
    }
}

package com.dalmero.game.basicres.fragment;

import android.app.Activity;
import android.app.DialogFragment;

/**
 * Base of the SDK's dialogs: gives them the view half of the MVP contract (the hosting activity and
 * a shared loading dialog).
 */
public class BaseDialogFragment extends DialogFragment {

    private LoadingDialog mLoadingDialog;

    public Activity getViewActivity() {
        // Null while the fragment is not attached.
        return getActivity();
    }

    /**
     * Shows one loading dialog at a time; nothing happens while the fragment has no live activity.
     */
    public void showLoadingDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            // Created lazily with the current activity and reused until dismissLoadingDialog
            // clears it.
            mLoadingDialog = new LoadingDialog.Builder(activity).create();
        }
        // Repeated calls while the dialog is showing leave it as it is.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Safe to call when nothing is shown (presenters and onDestroyView call it freely).
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            // Cleared so the next show builds a dialog for the current activity, not a stale one.
            mLoadingDialog = null;
        }
    }
}

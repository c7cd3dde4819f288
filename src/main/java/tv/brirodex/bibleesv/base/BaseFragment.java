/*
 * Fragment counterpart of the base activity: it builds its non-cancelable progress dialog in
 * onActivityCreated against the host activity and dismisses it in onDestroyView, so each view
 * lifecycle gets a fresh dialog. Show and hide wrappers swallow any exception, permission results
 * go to Nammu, and toasts use the host activity as context and are returned to the caller.
 */
package tv.brirodex.bibleesv.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import pl.tajchert.nammu.Nammu;

/**
 * ベースのフラグメント
 */
public class BaseFragment extends Fragment {
    /**
     * Stays null until onActivityCreated, hence the null check in onDestroyView; the show and hide
     * wrappers catch the failure instead.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle("Loading...");
    }

    /**
     * プログレスダイアログを表示する
     */
    public void showProgressDialog() {
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            // 表示できない場合は無視する
        }
    }

    /**
     * プログレスダイアログを非表示にする
     */
    public void hideProgressDialog() {
        try {
            mProgressDialog.hide();
        } catch (Exception e) {
            // 非表示にできない場合は無視する
        }
    }

    @Override
    public void onDestroyView() {
        // onActivityCreated makes a new dialog for the next view; this one's window goes now.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * トーストの表示
     *
     * @param message  表示メッセージ
     * @param duration 表示時間
     */
    public Toast showToast(final String message, final int duration) {
        // Uses the host activity as context, so the fragment has to be attached when either toast
        // method is called.
        Toast toast = Toast.makeText(getActivity(), message, duration);
        toast.show();

        return toast;
    }

    /**
     * トーストの表示
     *
     * @param resId    string.xmlのメッセージID
     * @param duration 表示時間
     */
    public Toast showToast(final int resId, final int duration) {
        Toast toast = Toast.makeText(getActivity(), resId, duration);
        toast.show();

        return toast;
    }
}

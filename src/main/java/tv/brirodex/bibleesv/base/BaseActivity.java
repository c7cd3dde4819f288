/*
 * Base activity that owns one non-cancelable "Loading..." progress dialog, built in onCreate and
 * dismissed in onDestroy, which subclasses show and hide in between through two wrappers that
 * swallow any exception. It also finishes the activity on up navigation, forwards runtime
 * permission results to Nammu, and shows toasts built on the base context, returning each toast so
 * the caller can keep or cancel it.
 */
package tv.brirodex.bibleesv.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import pl.tajchert.nammu.Nammu;

/**
 * ベースアクティビティ
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs, so a show or hide call before then fails inside the try and is
     * silently ignored.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //プログレスダイアログの作成
        mProgressDialog = new ProgressDialog(this);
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
            // hide only makes the dialog invisible, so a later showProgressDialog reuses the same
            // dialog and window.
            mProgressDialog.hide();
        } catch (Exception e) {
            // 非表示にできない場合は無視する
        }
    }

    @Override
    protected void onDestroy() {
        // hide keeps the dialog's window; dismiss removes it with the activity.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Hands the result to Nammu, which dispatches it to the permission callbacks registered
        // with it.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * トーストの表示
     *
     * @param message  表示メッセージ
     * @param duration 表示時間
     */
    public Toast showToast(final String message, final int duration) {
        Toast toast = Toast.makeText(getBaseContext(), message, duration);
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
        Toast toast = Toast.makeText(getBaseContext(), resId, duration);
        toast.show();

        return toast;
    }

}

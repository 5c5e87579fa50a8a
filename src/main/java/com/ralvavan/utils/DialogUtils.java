/*
 * Builds and shows Android AlertDialogs from static helpers: an HTML page inside a WebView, a
 * one-button message, and a question whose answer goes to a SimpleQuestionListener along with a
 * caller-supplied tag. The question variants share one pattern: the body is the question text or,
 * when that is null, the tag used as a View. A button press calls dialogResponse, while back or an
 * outside touch calls dialogCancelled. metaDataDialogue reuses this pattern to wrap an editable
 * view.
 */
package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.IOException;

public class DialogUtils {

    /**
     * Callback for the question dialogs; positiv is true for the positive button and false for the
     * negative one, and tag is the same object passed as userTag, so one listener can tell several
     * dialogs apart.
     */
    public static interface SimpleQuestionListener {
        public void dialogResponse(boolean positiv, Object tag);

        public void dialogCancelled(Object tag);
    }

    public static void createHTMLDialog(Context context, String title, int resource) throws IOException {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        WebView wb = new WebView(context);
        // The markup is loaded with a null base URL, so relative links or images in the raw
        // resource have no origin to resolve against.
        wb.loadDataWithBaseURL(null, ResourceUtils.loadRawResourceString(context.getResources(), resource), "text/html", "utf-8", null);
        builder.setView(wb);
        builder.setTitle(title);
        builder.setPositiveButton("OK", null);
        // The OK button has no listener and only dismisses; the shown dialog is also made
        // cancelable by a touch outside it.
        builder.show().setCanceledOnTouchOutside(true);
    }

    public static void showSimpleDialog(final Context context, final int iconRessourceID, final String title, final String message, final Runnable onCloseRunnable) {
        // Building and showing happen inside this Runnable so they can be moved onto the UI thread
        // when the caller is on another thread.
        Runnable dialogShow = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setIcon(iconRessourceID);
                if (title != null) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);

                // The close callback is posted both here and on cancellation (back key or outside
                // touch), so it runs whichever way the dialog closes; it requires context to be an
                // Activity because of the cast.
                builder.setPositiveButton("OK", new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCloseRunnable != null) {
                            ((Activity) context).runOnUiThread(onCloseRunnable);
                        }
                    }

                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onCloseRunnable != null) {
                            ((Activity) context).runOnUiThread(onCloseRunnable);
                        }
                    }
                });

                AlertDialog dialog = builder.show();
                dialog.setCanceledOnTouchOutside(true);
            }
        };

        // With an Activity the dialog is posted to its UI thread; any other Context shows it
        // directly on the calling thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(dialogShow);
        } else {
            dialogShow.run();
        }
    }

    @SuppressLint("NewApi")
    public static AlertDialog showSimpleQuestionDial(Context context, int style, int iconRessourceID, String title, final String question, String positiveText, String negativeText, final SimpleQuestionListener listener, final Object userTag) {
        AlertDialog.Builder builder = null;
        // The themed constructor is used from Honeycomb on; on older versions style is ignored and
        // the default theme applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context, style);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setCancelable(true);
        // Only -1 means no icon; any other value, including 0, is passed to setIcon unchanged.
        if (iconRessourceID != -1) {
            builder.setIcon(iconRessourceID);
        }
        builder.setTitle(title);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.dialogCancelled(userTag);
                }
            }
        });
        // Exactly one body is used: the question as message, or, when it is null, userTag as a
        // custom view; with neither, a RuntimeException is thrown before any dialog is shown.
        if (question != null) {
            builder.setMessage(question);
        } else {
            if (userTag instanceof View) {
                builder.setView((View) userTag);
            } else {
                throw new RuntimeException("Couldn't determine appropriate content for SimpleQuestionDial  (question == null and userTag not instanceof View)");
            }
        }

        // A null negativeText leaves only the positive button, so dialogResponse(false, ...) is
        // never called, though the user can still cancel.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.dialogResponse(false, userTag);
                    }
                }
            });
        }

        builder.setPositiveButton(positiveText, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.dialogResponse(true, userTag);
                }
            }
        });

        AlertDialog dialog = builder.show();
        // Returning the shown dialog lets callers adjust it afterwards, as metaDataDialogue does
        // with its window.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Same steps as the styled overload but always with the default theme, whatever the platform
     * version.
     */
    public static AlertDialog showSimpleQuestionDial(Context context, int iconRessourceID, String title, final String question, String positiveText, String negativeText, final SimpleQuestionListener listener, final Object userTag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        if (iconRessourceID != -1) {
            builder.setIcon(iconRessourceID);
        }
        builder.setTitle(title);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.dialogCancelled(userTag);
                }
            }
        });
        if (question != null) {
            builder.setMessage(question);
        } else {
            if (userTag instanceof View) {
                builder.setView((View) userTag);
            } else {
                throw new RuntimeException("Couldn't determine appropriate content for SimpleQuestionDial  (question == null and userTag not instanceof View)");
            }
        }

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.dialogResponse(false, userTag);
                    }
                }
            });
        }

        builder.setPositiveButton(positiveText, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.dialogResponse(true, userTag);
                }
            }
        });

        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Passes a null tag, so question must not be null or the body check throws; the dialog is not
     * returned.
     */
    public static void showSimpleQuestionDial(Context context, int iconRessourceID, String title, final String question, String positiveText, String negativeText, final SimpleQuestionListener listener) {
        showSimpleQuestionDial(context, iconRessourceID, title, question, positiveText, negativeText, listener, null);
    }

    public static void metaDataDialogue(Context context, View metaDataView, String title, String positiveText, String negativeText, DialogUtils.SimpleQuestionListener listener) {
        // The view goes in as userTag with a null question, so it becomes the dialog body and also
        // comes back to the listener as the tag.
        AlertDialog dialog = DialogUtils.showSimpleQuestionDial(context, -1, title, null, positiveText, negativeText, listener, metaDataView);
        // Resize mode shrinks the window when the soft keyboard opens, keeping editable fields in
        // the view visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}

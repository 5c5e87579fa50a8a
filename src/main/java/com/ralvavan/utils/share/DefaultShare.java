/*
 * Shares a message, subject and optional file URI through Android send intents, limited to the
 * share services registered with addShareService. With none registered any app that takes plain
 * text may be picked; with one absent service the store page for it is opened; otherwise a chooser
 * lists only the matching installed apps. Every exception is swallowed, so a failed share ends
 * silently.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultShare extends AbstractShare {

    private List<ShareServiceFactory.ShareServiceEnum> _applications = new ArrayList<ShareServiceFactory.ShareServiceEnum>();

    public DefaultShare(Activity activity) {
        super(activity);
    }

    public void addShareService(ShareServiceFactory.ShareServiceEnum shareService) {
        _applications.add(shareService);
    }

    @Override
    public void post(CharSequence message, CharSequence subject, String pathImageToShare, Uri uri, IShare.IShareCallback shareCallback) {

        try {
            // No services registered: one generic plain-text send; the URI, if given, is attached
            // without checking the file.
            if (_applications.size() == 0) {
                // on affiche tout le monde dans ce cas.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                if (uri != null) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                sendIntent.setType("text/plain");

                _activity.startActivity(sendIntent);

            } else if (_applications.size() == 1 && !isInstalled(_applications.get(0))) {
                // Application absente : ouverture du store
                startMarket(_applications.get(0).getPackageName());
            } else {
                List<Intent> targetedShareIntents = new ArrayList<Intent>();

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                // Finds every activity accepting an image/jpeg send; if none do, nothing is
                // started.
                List<ResolveInfo> resInfo = _activity.getPackageManager().queryIntentActivities(shareIntent, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo resolveInfo : resInfo) {
                        for (ShareServiceFactory.ShareServiceEnum app : _applications) {
                            Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);

                            targetedShareIntent.setType("image/jpeg");
                            // A match is a lowercase package or activity class name containing the
                            // service's package name, so one activity can yield one intent per
                            // matching service.
                            if (resolveInfo.activityInfo.packageName.toLowerCase().contains(app.getPackageName()) || resolveInfo.activityInfo.name.toLowerCase().contains(app.getPackageName())) {
                                CharSequence text = message;
                                // For Facebook with a non-empty image path, the text becomes that
                                // path and the type plain text.
                                if (app == ShareServiceFactory.ShareServiceEnum.FACEBOOK && !TextUtils.isEmpty(pathImageToShare)) {
                                    text = pathImageToShare;
                                    targetedShareIntent.setType("text/plain");
                                }
                                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                // The URI is attached only if its path names an existing file.
                                if (uri != null && new File(uri.getPath()).exists()) {
                                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                }
                                // Pins the intent to that app so the chooser entry opens it
                                // directly.
                                targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
                                targetedShareIntents.add(targetedShareIntent);
                            }
                        }
                    }
                    // The first targeted intent heads the chooser and the rest are added as
                    // initial entries; with no match the list is empty, remove(0) throws and the
                    // catch below ends the call.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                    _activity.startActivity(chooserIntent);
                }
            }
        } catch (android.content.ActivityNotFoundException ex) {
        } catch (Exception e) {
        }
    }
}

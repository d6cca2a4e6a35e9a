/*
 * Builds share intents aimed only at the package named by APP_FACEBOOK, for plain text or a JPEG
 * image. Each static method first asks the package manager which activities accept a generic send
 * intent of that type, then walks the matches for that package, and if one is found starts a
 * second intent pinned to it. Each returns true once that activity is started and false when no
 * matching handler exists; the instance field and constructor play no part in this.
 */
package com.lanveno.unitysharehelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class ShareHelper
{
	private static final String APP_FACEBOOK = "com.facebook.katana";

	private Activity mActivity;
	
	public ShareHelper(Activity currentActivity)
	{
		mActivity = currentActivity;
	}

	public static boolean ShareLink(Activity currentActivity, String shareText)
	{
		Intent sendIntent = null;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		List<ResolveInfo> reInfo = currentActivity.getPackageManager().queryIntentActivities(intent, 0);
		if(!reInfo.isEmpty())
		{
			for(int i = 0; i < reInfo.size(); i++)
			{
				// Only the first activity from that package is used, because the loop breaks after
				// building its intent.
				if(TextUtils.equals(reInfo.get(i).activityInfo.packageName, APP_FACEBOOK))
				{
					sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					sendIntent.setPackage(reInfo.get(i).activityInfo.packageName);
					break;
				}
			}

            if(sendIntent != null)
            {
                currentActivity.startActivity(sendIntent);
				return true;
            }
		}

		return false;
	}
	
	public static boolean ShareJpg(Activity currentActivity, String sImagePath, String shareText, String snippet, String itemname)
	{
		Uri imageUri = Uri.parse(sImagePath);

		Intent sendIntent = null;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		// The query carries only the stream, while the intent sent later also adds shareText as
		// the subject and snippet as the text.
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);

		List<ResolveInfo> reInfo = currentActivity.getPackageManager().queryIntentActivities(intent, 0);
		if(!reInfo.isEmpty())
		{
			for(int i = 0; i < reInfo.size(); i++)
			{
				if(TextUtils.equals(reInfo.get(i).activityInfo.packageName, APP_FACEBOOK))
				{
					sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("image/jpeg");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
					sendIntent.putExtra(Intent.EXTRA_TEXT, snippet);
					sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					sendIntent.setPackage(reInfo.get(i).activityInfo.packageName);
					break;
				}
			}

			if (sendIntent != null)
			{
				currentActivity.startActivity(sendIntent);
				return true;
			}
		}

		return false;
	}
}

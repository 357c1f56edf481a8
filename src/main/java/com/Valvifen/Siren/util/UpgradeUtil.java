/*
 * Checks for a newer app version as soon as the object is constructed, and only while the network
 * is reachable. If the installed version code is below CommDef.UPGRADE_CDOE, it first looks for an
 * already downloaded archive in the "MoGou" cache directory. It launches the package installer on
 * that archive when the archive has the target version, the same package name and the same
 * signers. Otherwise it shows a dialog whose upgrade button starts UpgradeServcie with the
 * download URL. When the app is already current, any cached archive is deleted.
 */
package com.Valvifen.Siren.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.UpgradeServcie;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeUtil {

	private Context mContext;

	/**
	 * When true, the up-to-date path also shows a toast; when false, that path only removes the
	 * cached archive.
	 */
	private boolean isCommit = false;

	public UpgradeUtil(Context context, boolean _isCommit) {
		mContext = context;

		isCommit = _isCommit;

		if (StringUtil.isNotBlank("/home/APIRecvAddress/MobileUpdateAddress")) {
			checkUpdate();
		}
	}

	private void checkUpdate() {

		if (NetWorkUtils.checkNetState(mContext)) {

			try {
				PackageManager pm = mContext.getApplicationContext()
						.getPackageManager();
				int VERSION_CODE = pm.getPackageInfo(
						mContext.getApplicationContext().getPackageName(), 0).versionCode;

				// The cache file name is the text after the last '/' of the upgrade URL, so a URL
				// ending in "/app.apk" is looked for as "app.apk".
				String saveFileName = CommDef.UPGRADE_ADDRESS.trim().substring(
						CommDef.UPGRADE_ADDRESS.lastIndexOf("/") + 1);

				File appDir = StorageUtils.getOwnCacheDirectory(mContext,
						"MoGou");

				File outputFile = new File(appDir, saveFileName);

				// Only an install older than the target takes the upgrade path; an equal or newer
				// version code goes to the cleanup branch.
				if (VERSION_CODE < CommDef.UPGRADE_CDOE) {
					try {

						if (outputFile.exists()) {
							// Reads the archive's metadata without installing it; the result is
							// null when the file cannot be parsed, and the dialog is shown
							// instead.
							PackageInfo packageInfo = pm
									.getPackageArchiveInfo(
											outputFile.getAbsolutePath(),
											PackageManager.GET_ACTIVITIES
													| PackageManager.GET_SIGNATURES);

							if (packageInfo != null) {
								PackageInfo installedInfo = pm.getPackageInfo(
										mContext.getApplicationContext()
												.getPackageName(),
										PackageManager.GET_SIGNATURES);
								// A cached file is reused only when all three checks pass; any
								// mismatch falls through to the dialog, so the archive is fetched
								// again.
								if (packageInfo.versionCode == CommDef.UPGRADE_CDOE
										&& installedInfo.packageName
												.equals(packageInfo.packageName)
										&& hasSameSigner(installedInfo,
												packageInfo)) {

									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									LogUtil.i("xx", "========path="
											+ outputFile.getAbsolutePath());
									intent.setDataAndType(
											Uri.parse("file://"
													+ outputFile
															.getAbsolutePath()),
											"application/vnd.android.package-archive");

									mContext.startActivity(intent);

									// Returning here skips the dialog, because the installer has
									// already been opened.
									return;
								}
							}

						}

						AlertDialog.Builder dialog = new AlertDialog.Builder(
								mContext);
						dialog.setTitle(mContext.getResources().getText(
								R.string.find_new_version));

						LayoutInflater inflate = LayoutInflater.from(mContext);

						View dialog_layout = inflate.inflate(
								R.layout.upgrade_desc, null);

						TextView upgradeDesc = (TextView) dialog_layout
								.findViewById(R.id.upgradeDesc);
						upgradeDesc.setText(CommDef.DESCRIPTION);
						dialog.setView(dialog_layout);

						// The upgrade-now action sits on the negative button and passes the
						// download URL to the service in the "url" extra.
						dialog.setNegativeButton(mContext.getResources()
								.getString(R.string.now_upgrade),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(mContext,
												UpgradeServcie.class);
										intent.putExtra("url",
												CommDef.UPGRADE_ADDRESS);
										mContext.startService(intent);
									}
								});
						// The "later" button does nothing beyond closing the dialog.
						dialog.setPositiveButton(mContext.getResources()
								.getString(R.string.late_speak),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { // 最新版本
					if (isCommit) {
						CommUtils.makeToast(mContext, "已经是最新版");

						// The cached archive is removed once the app is current, so that an
						// outdated file is not offered for install later.
						if (outputFile.exists()) {
							outputFile.delete();
						}
					} else {

						if (outputFile.exists()) {
							outputFile.delete();
						}
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when both signature arrays exist, the archive's array is non-empty and the
	 * two arrays hold the same set. Order and duplicates are ignored, so {A,B} matches {B,A}, but
	 * {A} does not match {A,B}.
	 */
	private static boolean hasSameSigner(PackageInfo installed,
			PackageInfo archive) {
		if (installed.signatures == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		return new HashSet<Signature>(Arrays.asList(installed.signatures))
				.equals(new HashSet<Signature>(Arrays
						.asList(archive.signatures)));
	}

}

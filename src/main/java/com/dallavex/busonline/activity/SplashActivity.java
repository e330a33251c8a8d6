/*
 * Shows a fullscreen splash screen while it prepares the local bus database and offline map data,
 * checks a server for newer app or database versions, and then opens MainActivity. onCreate makes
 * sure the database exists, starts a background version check, and fades in the layout. The check
 * posts a result code to the handler, which turns each code into an update dialog, an error dialog
 * or the move forward. Every path except a successful app install ends by posting GOFORWORD,
 * including a declined update, a cancelled download and a failed download. Each download runs in
 * its own AsyncTask that reports progress into the shared pd field. A downloaded app is installed
 * only if it carries this package's name and signatures.
 */
package com.dallavex.busonline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.dallavex.busonline.R;
import com.dallavex.busonline.db.DBService;
import com.dallavex.busonline.entity.UpdateInfo;
import com.dallavex.busonline.service.DownLoadService;
import com.dallavex.busonline.util.OfflineMapUtil;
import com.dallavex.busonline.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class SplashActivity extends Activity {
	/**
	 * Codes carried in Message.what to the handler; its switch relies on them being distinct.
	 */
	private static final int NEED_UPDATE_APP = 1;
	private static final int NEED_UPDATE_DB = 2;
	private static final int CONNECT_SERVER_ERROR = 3;
	private static final int GOFORWORD = 4;
	private static final String TAG = "SplashActivity";
	AlertDialog dialog = null;
	/**
	 * Written by the version check on a background thread and read later on the UI thread by the
	 * dialogs, which only run after the check has returned the matching code.
	 */
	UpdateInfo appInfo;
	UpdateInfo dbInfo;
	DBService dbService;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		// 拷贝数据库文件
		try {
			// Copies the packaged database when none exists, otherwise validates the existing one;
			// any exception here is swallowed so the splash still proceeds.
			dbService = new DBService(this);
			boolean isexist = dbService.isExist();
			if (!isexist) {
				dbService.copyDataBase();
			} else {
				dbService.validateDataBase(this);
			}
			
			//拷贝地图数据
			OfflineMapUtil.initOfflineMap(this);
		} catch (Exception e2) {
		}
		// Runs off the UI thread because it makes network calls. The app version is compared
		// first, so the database is checked only when the app is current; e.g. local versionCode 3
		// and server version 4 returns NEED_UPDATE_APP without fetching dbInfo.
		AsyncTask<Void, Void, Integer> checkForUpdate = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					PackageManager packageManager = getApplicationContext()
							.getPackageManager();
					PackageInfo packageInfo = packageManager.getPackageInfo(
							getPackageName(), 0);
					// app版本
					int localAppVersion = packageInfo.versionCode;

					appInfo = DownLoadService.getAppUpdateInfo();
					if (appInfo != null
							&& appInfo.getVersion() > localAppVersion) {
						return NEED_UPDATE_APP;
					} else {
						int localDBVersion = DBService.getVersion(SplashActivity.this);
						dbInfo = DownLoadService.getDBUpdateInfo();
						if (dbInfo != null
								&& dbInfo.getVersion() > localDBVersion) {
							return NEED_UPDATE_DB;
						}

					}
				} catch (Exception e) {
					// Any failure, including an unreachable server, falls through to GOFORWORD, so
					// the user simply proceeds.
					e.printStackTrace();
				}
				return GOFORWORD;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Runs on the UI thread and routes the result through the handler so all
				// navigation goes through one switch.
				Message msg = new Message();
				msg.what = result;
				handler.sendMessage(msg);
			}

		};
		checkForUpdate.execute();
		// 渐变动画
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		// Fades from 10% to full opacity over 5 seconds; navigation does not wait for the
		// animation to end.
		aa.setDuration(5000);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_splash);
		rl.startAnimation(aa);

	}

	/**
	 * Created during field initialisation, which happens on the main thread as the activity is
	 * built, so handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEED_UPDATE_APP:
				showUpdateAppDialog();
				break;
			case NEED_UPDATE_DB:
				showUpdateDBDialog();
				break;
			case CONNECT_SERVER_ERROR:
				showErrorDialog();
				break;
			case GOFORWORD:
				goForward();
				break;
			default:
				break;
			}
		}

		private void showErrorDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SplashActivity.this);
			builder.setTitle("错误");
			builder.setMessage("连接服务器失败");
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Acknowledging the error still moves on to the main screen.
							Message msg = new Message();
							msg.what = GOFORWORD;
							handler.sendMessage(msg);

						}
					});
			builder.create().show();

		}

		private void showUpdateAppDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SplashActivity.this);
			builder.setTitle(R.string.please_update);
			// Splits the description on ';' and puts each part on its own line, so "a;b" becomes
			// "a\nb\n"; a null description gives an empty message.
			String desc = "";
			if (appInfo.getDescription() != null) {
				for (String s : appInfo.getDescription().split(";")) {
					desc += s + "\n";
				}
			}
			builder.setMessage(desc);

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "调用下载方法");
							final AsyncTask<Void, Integer, File> task = new AsyncTask<Void, Integer, File>() {

								@Override
								protected File doInBackground(Void... params) {
								
									File file = null;
									
								    try {
										URL url = new URL("http://" + Util.SERVER + ":4998/SynBusSoftWebservice/DownloadServlet?method=downloadApp");
										HttpURLConnection conn = (HttpURLConnection) url
												.openConnection();
										// Only the connect timeout is set; reads have no timeout
										// here.
										conn.setConnectTimeout(5000);
										long length = conn.getContentLength();
										// 下载
										InputStream ins = conn.getInputStream();

										if (Environment.MEDIA_MOUNTED
												.equals(Environment
														.getExternalStorageState())) {
											file = new File(
													Environment
															.getExternalStorageDirectory(),
													"update.apk");
											FileOutputStream fos = new FileOutputStream(
													file);
											byte[] buffer = new byte[1024];
											int len = 0;
											int readLen = 0;
											while ((len = ins.read(buffer)) != -1) {
												fos.write(buffer, 0, len);
												readLen += len;
												// Progress is readLen*100/length, computed in long
												// so readLen*100 cannot overflow int; e.g. 512 of
												// 2048 bytes gives 25.
												publishProgress(((int) (readLen * 100L / length)));
											}
											ins.close();
											fos.close();
											// Runs after both streams are closed, so the whole
											// archive is on disk before it is inspected; a
											// mismatch deletes the file and reports failure.
											if (!hasSameSignatureAsInstalled(file)) {
												file.delete();
												file = null;
											}
										} else {
											throw new Exception("sd卡不可读写");
										}

									} catch (Exception e) {
										// A download that failed part-way is not installed.
										file = null;
									}
									return file;
								}

								@Override
								protected void onProgressUpdate(
										Integer... values) {
									try {
										// Progress updates go to the shared pd field, and any
										// exception from it is ignored.
										pd.setProgress(values[0]);
									} catch (Exception e) {

									}
								}

								@Override
								protected void onPostExecute(File result) {
									pd.dismiss();
									// A null result means no storage, a failed download or a
									// signature mismatch; in every such case the user continues to
									// the main screen.
									if (result != null) {
										install(result);
									} else {
										Message msg = new Message();
										msg.what = GOFORWORD;
										handler.sendMessage(msg);
									}
								}

								public void install(File file) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(file),
											"application/vnd.android.package-archive");
									// Finishes the splash before launching the installer, so
									// returning from the installer does not land back here.
									finish();
									startActivity(intent);
								}

							};
							// pd is assigned before task.execute so that onProgressUpdate and
							// onPostExecute find it. Both download flows share this field, and
							// only one can run because each is started from a modal dialog.
							pd = new ProgressDialog(SplashActivity.this);
							pd.setMessage(getApplicationContext()
									.getResources().getString(R.string.downing));
							pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pd.setCanceledOnTouchOutside(false);
							// Cancelling the progress dialog, for example with the back key,
							// interrupts the task and moves on. A cancelled AsyncTask skips
							// onPostExecute, so this listener is what navigates forward.
							pd.setOnCancelListener(new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									task.cancel(true);
									dialog.dismiss();
									Message msg = new Message();
									msg.what = GOFORWORD;
									handler.sendMessage(msg);

								}
							});
							pd.show();
							task.execute();
						}

					});
			// Declining skips the update and continues with the current version.
			builder.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "用户取消");
							dialog.dismiss();
							Message msg = new Message();
							msg.what = GOFORWORD;
							handler.sendMessage(msg);

						}
					});
			dialog = builder.create();
			// Touching outside the dialog does not close it, so the user must press a button.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		private void showUpdateDBDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SplashActivity.this);
			builder.setTitle(R.string.please_update_db);
			String desc = "";
			if (dbInfo.getDescription() != null) {
				for (String s : dbInfo.getDescription().split(";")) {
					desc += s + "\n";
				}
			}
			builder.setMessage(desc);

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "调用下载方法");

							final AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... params) {
									File file = null;
									boolean flag = false;
									try {
										URL url = new URL("http://" + Util.SERVER + ":4998/SynBusSoftWebservice/DownloadServlet?method=downloadDb");
										HttpURLConnection conn = (HttpURLConnection) url
												.openConnection();
										// Uses a shorter connect timeout than the app download.
										conn.setConnectTimeout(2000);
										long length = conn.getContentLength();
										// 下载
										InputStream ins = conn.getInputStream();

										if (Environment.MEDIA_MOUNTED
												.equals(Environment
														.getExternalStorageState())) {
											file = new File(
													Environment
															.getExternalStorageDirectory(),
													"update.zip");
											FileOutputStream fos = new FileOutputStream(
													file);
											byte[] buffer = new byte[1024];
											int len = 0;
											int readLen = 0;
											while ((len = ins.read(buffer)) != -1) {
												fos.write(buffer, 0, len);
												readLen += len;
												publishProgress(((int) (readLen * 100L / length)));
											}
											ins.close();
											fos.close();
											// flag becomes true only if unzipping into
											// dbService.filePath reports success; every exception
											// leaves it false.
											flag = Util.upZipFile(file,
													dbService.filePath);
										} else {
											throw new Exception("sd卡不可读写");
										}
									} catch (Exception e) {
										

									}
									return flag;
								}

								@Override
								protected void onProgressUpdate(
										Integer... values) {
									try {
										pd.setProgress(values[0]);
									} catch (Exception e) {

									}
								}

								@Override
								protected void onPostExecute(Boolean result) {
									// On failure, calls copyDataBase before continuing. onCreate
									// makes the same call when no database exists.
									if (!result) {
										try {
											dbService.copyDataBase();
										} catch (Exception e) {
										}

									}
									// Navigates forward whether or not the update succeeded.
									pd.dismiss();
									Message msg = new Message();
									msg.what = GOFORWORD;
									handler.sendMessage(msg);
								}

							};
							pd = new ProgressDialog(SplashActivity.this);
							pd.setMessage(getApplicationContext()
									.getResources().getString(R.string.downing));
							pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pd.setCanceledOnTouchOutside(false);
							pd.setOnCancelListener(new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									task.cancel(true);
									dialog.dismiss();
									Message msg = new Message();
									msg.what = GOFORWORD;
									handler.sendMessage(msg);

								}
							});
							pd.show();
							task.execute();
						}

						public void install(File file) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							finish();
							startActivity(intent);
						}

					});
			builder.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "用户取消");
							dialog.dismiss();
							Message msg = new Message();
							msg.what = GOFORWORD;
							handler.sendMessage(msg);

						}
					});
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		private void goForward() {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			// Loads every bus line, sorts it and passes it as the "busLins" extra; the cast
			// requires the sorted result to be Serializable.
			intent.putExtra("busLins", (Serializable) Util.sortBusLine(DBService.getAllBusLine(SplashActivity.this)));
			startActivity(intent);
			// Finishing after starting MainActivity keeps the splash out of the back stack.
			finish();
		}
	};
	ProgressDialog pd = null;

	/**
	 * Returns true only when the archive parses, names this app's package, and has a signature
	 * array equal to the installed one element by element and in the same order. A null file or
	 * any exception gives false.
	 */
	private boolean hasSameSignatureAsInstalled(File file) {
		if (file == null) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Matching signatures alone are not enough; the archive must also declare the same
			// package name.
			if (!getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored so the splash cannot be left while checks or dialogs are
		// pending.
		return;
	}
}

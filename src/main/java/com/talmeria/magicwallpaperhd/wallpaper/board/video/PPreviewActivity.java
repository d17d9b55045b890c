/*
 * Previews a wallpaper made of up to three images and applies it as this app's live wallpaper.
 * onCreate reads the "url" extra, loads the WallpaperItem from DatabaseHelper and picks the apply
 * button. The first onResume runs loadWallpaper, which uses the image loader's disk cache or
 * downloads the main, second and third images one after another, then builds a VideoWallpaperView
 * from their cached paths. Applying either starts a purchase or copies the cached files to the
 * fixed currWp paths in CopyWallpaperTask, then setLiveWallpaper opens the system picker or a tip
 * dialog. Billing and coin-unlock callbacks refresh the same button state that
 * refreshApplyVisibility, bindApplyClick and updateApplyText compute from the item, the premium
 * flag and the purchases.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.helpers.android.core.WindowHelper;
import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.config.AppConfig;
import com.talmeria.magicwallpaperhd.wallpaper.board.activities.PreviewState;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;
import com.talmeria.magicwallpaperhd.wallpaper.board.helpers.FileSizeFormatter;
import com.talmeria.magicwallpaperhd.wallpaper.board.items.WallpaperItem;
import com.talmeria.magicwallpaperhd.wallpaper.board.utils.ImageConfig;
import com.talmeria.magicwallpaperhd.wallpaper.board.utils.NetworkUtils;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.events.CoinsChangedEvent;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.events.PreviewResumedEvent;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.events.TexturesLoadedEvent;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.events.ThemeChangeEvent;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.gl.VideoWallpaperView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IBillingHandler so that the BillingProcessor created in onCreate reports
 * initialization, purchases and errors back here. Most callbacks post their UI work through
 * handler.
 */
public class PPreviewActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
	public static final String TAG = PPreviewActivity.class.getSimpleName();
	private ProgressBar progressBar;
	private TextView progressText;
	private TextView applyButton;
	private View applyFreeButton;
	private TextView applyFreeText;
	private View noNetworkView;
	private LinearLayout bottomBar;

	private BillingProcessor billingProcessor;

	/**
	 * Doubles as the download key for each slot: loadImage finds the slot by comparing its
	 * argument with these fields. Each field is set to null once its load completes, fails or is
	 * cancelled, so onDestroy cancels only downloads that are still pending.
	 */
	private NonViewAware mainImageAware;
	private NonViewAware secondImageAware;
	private NonViewAware thirdImageAware;
	private String wallpaperUrl = null;
	/**
	 * Absolute disk-cache paths of the images. The second and third stay null when the item has no
	 * such URL, and are passed to the preview view as they are.
	 */
	private String mainImagePath;
	private String secondImagePath;
	private String thirdImagePath;
	/**
	 * Makes loadWallpaper run on the first onResume only; later resumes keep the existing preview.
	 */
	private boolean contentLoaded;

	private WallpaperItem wallpaperItem;
	/**
	 * Created with the activity on the main thread, so posted runnables let loader callbacks touch
	 * the views.
	 */
	private Handler handler = new Handler();
	/**
	 * Guards applyWallpaper. Once set it stays true for this activity instance, so repeated apply
	 * requests are ignored.
	 */
	private boolean applying = false;

	/**
	 * Fixed target files for the applied images. They are static so the static CopyWallpaperTask
	 * can read them, and each apply overwrites them.
	 */
	public static String currWp1Path;
	public static String currWp2Path;
	public static String currWp3Path;
	private long lastUpdate = 0;
	/**
	 * Last percent handled by updateDownloadProgress; a callback repeating the same value returns
	 * early.
	 */
	private int lastPercent = 0;
	/**
	 * Simulated progress (0 to 8) shown by progressRunnable before real download progress arrives.
	 */
	private int progressTicks;
	private boolean progressStopped;
	/**
	 * Size and slot text shown under the percent. loadImage resets it to null and the first
	 * progress callback of each download rebuilds it.
	 */
	private String progressDetail = null;
	private FrameLayout topAdContainer;
	private long loadStartTime;
	private RelativeLayout glViewContainer;
	private View.OnClickListener freeApplyClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parallax_preview);

		// Set before any apply path can run, because CopyWallpaperTask and applyWallpaper read
		// these statics.
		currWp1Path = getFilesDir() + File.separator + "curr_wp1";
		currWp2Path = getFilesDir() + File.separator + "curr_wp2";
		currWp3Path = getFilesDir() + File.separator + "curr_wp3";

		WindowHelper.setNavigationBarTranslucent(this, WindowHelper.NavigationBarTranslucent.PORTRAIT_ONLY);

		// Billing results come back through the IBillingHandler methods below and through
		// onActivityResult.
		billingProcessor = new BillingProcessor(this, AppConfig.getLicenseKey(), this);

		progressBar = findViewById(R.id.preview_progress);
		progressText = findViewById(R.id.preview_progress_str);
		applyButton = findViewById(R.id.preview_apply_btn);
		applyFreeButton = findViewById(R.id.preview_apply_free_btn);
		applyFreeText = findViewById(R.id.preview_apply_free_btn_str);
		noNetworkView = findViewById(R.id.preview_no_network);
		glViewContainer = findViewById(R.id.preview_gl_view_container);
		topAdContainer = findViewById(R.id.preview_top_ad_div);
		bottomBar = findViewById(R.id.preview_bottom);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			wallpaperUrl = bundle.getString("url");
			// The "url" extra is the database key for the item. Its main, second and third URLs
			// drive both loading and copying.
			wallpaperItem = DatabaseHelper.getInstance(this).getWallpaper(wallpaperUrl);
			// An item with id "w0" skips the download in loadWallpaper and the file copy in
			// applyWallpaper.
			if ("w0".equals(wallpaperItem.getId())) {
				isDefaultWallpaper = true;
			}
		} else {
			EventLogger.logBug("PPreviewActivity104");
		}

		// Only picks which button is visible. Click listeners are bound later in showPreview, so
		// neither button reacts until the preview starts.
		refreshApplyVisibility();

		setupTitleBar(this.findViewById(R.id.preview_title_div));
		updateBottomPadding();

		// Handler for the coin/premium button. With at least one coin the user confirms and
		// onUnlocked spends a coin. With none, a dialog offers the "premium" purchase, and a toast
		// follows when the billing service is unavailable.
		freeApplyClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (CoinStore.getInstance().getCoins() > 0) {
					new UnlockConfirmDialog(PPreviewActivity.this, new UnlockConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							onUnlocked();
						}
					}).show();
				} else {
					new GetProDialog(PPreviewActivity.this, new GetProDialog.OnPurchaseListener() {
						@Override
						public void onPurchase() {
							billingProcessor.purchase(PPreviewActivity.this, "premium");
							if (!BillingProcessor.isIabServiceAvailable(PPreviewActivity.this)) {
								Toast.makeText(PPreviewActivity.this, R.string.no_billing, Toast.LENGTH_LONG).show();
							}
						}
					}).show();
				}
			}
		};
	}

	private boolean pendingApply;

	@Override
	protected void onResume() {
		super.onResume();

		if (pendingApply) {
			pendingApply = false;
			applyWallpaper();
		}
		// Flag is set before loading so that a resume during the download does not start a second
		// one.
		if (!contentLoaded) {
			contentLoaded = true;
			loadWallpaper();
		}
		EventBus.getDefault().post(new PreviewResumedEvent());

		// The rate dialog is shown 800 ms after resume, once shouldShowRateDialog reports true.
		if (Settings2.getInstance().shouldShowRateDialog()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Settings2.getInstance().setRateDialogShown(false);
					new RateAppDialog(PPreviewActivity.this).show();
				}
			}, 800);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Subscribers are only registered between onStart and onStop, so a TexturesLoadedEvent
		// posted while the activity is stopped is not received here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private boolean isDefaultWallpaper = false;

	/**
	 * On Lollipop and later, pushes the title bar down by the status bar height. The height is
	 * added to the current margin, so every call adds it again.
	 */
	public void setupTitleBar(View titleBar) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int top = WindowHelper.getStatusBarHeight(this);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
			params.setMargins(params.leftMargin, params.topMargin + top, params.rightMargin, params.bottomMargin);
		}
	}

	/**
	 * Called from the loader's progress listener with bytes read so far. For example, current
	 * 512000 of total 2048000 gives 25. Real progress is shown only once it passes the simulated
	 * ticks, which keeps the bar from moving backwards. The first such value also sets
	 * progressStopped, which ends progressRunnable. The UI update is posted through handler.
	 */
	private void updateDownloadProgress(final int slot, String uri, View view, int current, int total) {
		if (progressDetail == null) {
			progressDetail = getString(R.string.wallpaper_property_size, FileSizeFormatter.formatSize(total))
					+ "\n" + getString(R.string.downloading_file, slot);
		}

		final int percent = current * 100 / total;
		if (lastPercent == percent) {
			return;
		}
		lastPercent = percent;
		if (percent > progressTicks) {
			progressStopped = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(percent);
					progressText.setText(formatProgress(percent));
				}
			});
		}
	}

	/**
	 * Simulated progress. It adds one percent every 100 ms up to 8, reaching 8% after about 800
	 * ms, unless real progress has already set progressStopped.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (progressTicks < 8 && !progressStopped) {
				progressTicks++;
				progressBar.setProgress(progressTicks);
				progressText.setText(formatProgress(progressTicks));
				handler.postDelayed(progressRunnable, 100);
			}
		}
	};

	/**
	 * Static so that it never holds the activity strongly; the activity is reached through a
	 * WeakReference. It copies one to three cached files to the currWp paths, then stores the
	 * paths and sets the live wallpaper on the main thread.
	 */
	private static class CopyWallpaperTask extends AsyncTask<Void, Void, Boolean> {
		private File mainSourceFile;
		private File mainTargetFile;
		private File secondSourceFile;
		private File secondTargetFile;
		private File thirdSourceFile;
		private File thirdTargetFile;

		private WeakReference<PPreviewActivity> activityRef;
		/**
		 * Taken at construction, so the logged copy time also includes time spent queued on the
		 * executor.
		 */
		private long startTime;

		CopyWallpaperTask(File mainSourceFile, File mainTargetFile, File secondSourceFile, File secondTargetFile, File thirdSourceFile, File thirdTargetFile, PPreviewActivity activity) {
			this.mainTargetFile = mainTargetFile;
			this.mainSourceFile = mainSourceFile;
			this.secondTargetFile = secondTargetFile;
			this.secondSourceFile = secondSourceFile;
			this.thirdTargetFile = thirdTargetFile;
			this.thirdSourceFile = thirdSourceFile;

			this.activityRef = new WeakReference<>(activity);
			startTime = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				copyFile(mainSourceFile, mainTargetFile);
				if (secondSourceFile != null)
					copyFile(secondSourceFile, secondTargetFile);
				if (thirdSourceFile != null)
					copyFile(thirdSourceFile, thirdTargetFile);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Streams in 1 KB chunks. The target is truncated because append is false. The nested
		 * finally blocks close the output and then the input even when a read or write throws.
		 */
		public void copyFile(File in, File out) throws IOException {
			InputStream istream = new FileInputStream(in);
			try {
				byte[] buffer = new byte[1024];
				int read;
				OutputStream ostream = new FileOutputStream(out, false);
				try {
					while ((read = istream.read(buffer)) > 0) {
						ostream.write(buffer, 0, read);
					}
				} finally {
					ostream.close();
				}
			} finally {
				istream.close();
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			final PPreviewActivity activity = activityRef.get();
			if (activity != null) {
				activity.progressBar.setVisibility(View.INVISIBLE);
				activity.progressText.setVisibility(View.INVISIBLE);
			}

			if (success) {
				EventLogger.logCopyVTime(System.currentTimeMillis() - startTime);
				String main = currWp1Path;
				// An absent second or third image is stored as an empty string, not null.
				String second = secondSourceFile != null ? currWp2Path : "";
				String third = thirdSourceFile != null ? currWp3Path : "";
				Settings2.getInstance().setWallpaperPaths(main, second, third);
				if (activity != null) {
					setLiveWallpaper(activity);
				}
			} else {
				// When the copy fails, the settings point straight at the disk-cache files instead
				// of the copies.
				EventLogger.logBug("copy_v_err");

				if (activity != null) {
					String main = mainSourceFile.getAbsolutePath();
					String second = secondSourceFile != null ? secondSourceFile.getAbsolutePath() : "";
					String third = thirdSourceFile != null ? thirdSourceFile.getAbsolutePath() : "";
					Settings2.getInstance().setWallpaperPaths(main, second, third);
					setLiveWallpaper(activity);
				}
			}
		}
	}

	/**
	 * Returns false only when launching the system activity throws. If this app's wallpaper is
	 * already active, it posts ThemeChangeEvent and shows a tip dialog that finishes the activity
	 * when dismissed. Otherwise it opens the change-live-wallpaper screen preset to
	 * MyWallpaperService, or the generic chooser when no activity handles that action, then
	 * finishes.
	 */
	public static boolean setLiveWallpaper(final Activity activity) {
		if (isLiveWallpaperActive(activity)) {
			EventBus.getDefault().post(new ThemeChangeEvent());
			LiveWallpaperTipDialog dialog = new LiveWallpaperTipDialog(activity);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					activity.finish();
				}
			});
			dialog.show();
			Settings2.getInstance().setLiveWallpaperSet(true);
			return true;
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			if (hasActivityFor(activity, WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)) {
				intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				final String packageName = activity.getPackageName();
				final String className = MyWallpaperService.class.getCanonicalName();
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
			} else {
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				EventLogger.logBug("set_wp_fail1");
			}

			try {
				activity.startActivity(intent);
				Settings2.getInstance().setLiveWallpaperSet(true);
				activity.finish();
			} catch (Exception e) {
				Crashlytics.logException(e);
				Toast.makeText(activity, activity.getString(R.string.set_live_wp_err), Toast.LENGTH_SHORT).show();
				EventLogger.logBug("set_wp_fail2");
				return false;
			}

			return true;
		}
	}

	private static boolean isLiveWallpaperActive(Context context) {
		WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();  // will be null if static
		// Active only when the current live wallpaper belongs to this app's own package.
		return wallpaperInfo != null && wallpaperInfo.getPackageName().equals(context.getPackageName());
	}

	/**
	 * True when at least one activity resolves the bare action with MATCH_DEFAULT_ONLY.
	 */
	public static boolean hasActivityFor(Context context, String action) {
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		Intent intent = new Intent(action);
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfos.size() > 0;
	}

	/**
	 * For example, 42 with a detail set gives "42%", a newline, then the size line and the
	 * downloading-file line.
	 */
	private String formatProgress(int percent) {
		StringBuilder sb = new StringBuilder();
		sb.append(percent);
		sb.append("%");
		if (progressDetail != null) {
			sb.append("\n");
			sb.append(progressDetail);
		}
		return sb.toString();
	}

	/**
	 * allExist ends true only when the main file is cached and each set URL in the nested checks
	 * is cached. The third URL is checked only when a second URL is set. An empty URL counts as
	 * nothing to fetch.
	 */
	private void loadWallpaper() {
		if (isDefaultWallpaper) {
			showPreview();
			return;
		}

		DisplayImageOptions imageOption;

		boolean allExist = true;

		File f = ImageLoader.getInstance().getDiskCache().get(wallpaperItem.getMainUrl());
		if (f != null && f.exists()) {
			if (!TextUtils.isEmpty(wallpaperItem.getSecondUrl())) {
				f = ImageLoader.getInstance().getDiskCache().get(wallpaperItem.getSecondUrl());
				if (f != null && f.exists()) {
					if (!TextUtils.isEmpty(wallpaperItem.getThirdUrl())) {
						f = ImageLoader.getInstance().getDiskCache().get(wallpaperItem.getThirdUrl());
						allExist = f != null && f.exists();
					}
				} else {
					allExist = false;
				}
			}
		} else {
			allExist = false;
		}

		// files exist
		if (allExist) {
			// Paths are read from the disk cache again, because the loop above kept only the last
			// File it checked.
			mainImagePath = ImageLoader.getInstance().getDiskCache().get(wallpaperItem.getMainUrl()).getAbsolutePath();
			File secondFile;
			File thirdFile;
			if (!TextUtils.isEmpty(wallpaperItem.getSecondUrl())) {
				secondFile = ImageLoader.getInstance().getDiskCache().get(wallpaperItem.getSecondUrl());
				secondImagePath = secondFile.getAbsolutePath();
			}
			if (!TextUtils.isEmpty(wallpaperItem.getThirdUrl())) {
				thirdFile = ImageLoader.getInstance().getDiskCache().get(wallpaperItem.getThirdUrl());
				thirdImagePath = thirdFile.getAbsolutePath();
			}
			showPreview();
		} else {
			// With no network, the no-network view replaces the progress and nothing is retried
			// here.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				EventLogger.logDownWallpaper("no_net");
				Toast.makeText(this, R.string.network_failed, Toast.LENGTH_LONG).show();
				noNetworkView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				return;

			}

			// Starts timing and the simulated progress before the first download starts.
			loadStartTime = System.currentTimeMillis();
			progressTicks = 0;
			progressStopped = false;
			handler.post(progressRunnable);
			DisplayImageOptions.Builder builder = ImageConfig.getDefaultOptionsBuilder();
			// The bitmap is decoded only at the 300x300 target and is not kept in memory. The full
			// file is kept in the disk cache, which is what the preview and the copy read.
			builder.cacheInMemory(false);
			builder.cacheOnDisk(true);
			imageOption = builder.build();

			mainImageAware = new NonViewAware(wallpaperItem.getMainUrl(),
					new ImageSize(300, 300), ViewScaleType.CROP);
			// Each onDone starts the next download, so files are fetched one at a time.
			// showPreview runs once, after the last present URL. Success time is logged in whole
			// seconds; for example, 4700 ms is logged as 4.
			loadImage(wallpaperItem.getMainUrl(), mainImageAware, imageOption, new DoneCallback() {
				@Override
				public void onDone() {
					// second
					if (!TextUtils.isEmpty(wallpaperItem.getSecondUrl())) {
						secondImageAware = new NonViewAware(wallpaperItem.getSecondUrl(),
								new ImageSize(300, 300), ViewScaleType.CROP);
						loadImage(wallpaperItem.getSecondUrl(), secondImageAware, imageOption, new DoneCallback() {
							@Override
							public void onDone() {
								if (!TextUtils.isEmpty(wallpaperItem.getThirdUrl())) {
									// third
									thirdImageAware = new NonViewAware(wallpaperItem.getThirdUrl(),
											new ImageSize(300, 300), ViewScaleType.CROP);
									loadImage(wallpaperItem.getThirdUrl(), thirdImageAware, imageOption, new DoneCallback() {
										@Override
										public void onDone() {
											showPreview();
											EventLogger.logDownWallpaper("succ");
											EventLogger.logDownSuccessTime((System.currentTimeMillis() - loadStartTime) / 1000);
										}
									});
								} else {
									showPreview();
									EventLogger.logDownWallpaper("succ");
									EventLogger.logDownSuccessTime((System.currentTimeMillis() - loadStartTime) / 1000);
								}
							}
						});
					} else {
						showPreview();
						EventLogger.logDownWallpaper("succ");
						EventLogger.logDownSuccessTime((System.currentTimeMillis() - loadStartTime) / 1000);
					}
				}
			});
		}
	}

	/**
	 * Switches to an indeterminate "loading" state until TexturesLoadedEvent hides it.
	 */
	private void showPreview() {
		progressBar.setIndeterminate(true);
		progressText.setText(R.string.wallpaper_loading);
		// Click listeners are attached only here, so apply cannot run before the image paths are
		// known.
		bindApplyClick();
		VideoWallpaperView previewView = new VideoWallpaperView(this);
		previewView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		previewView.setVideoSource(mainImagePath, secondImagePath, thirdImagePath);
		glViewContainer.addView(previewView);
	}

	/**
	 * Called only after a load completes and its cache file is found. On failure or cancellation
	 * it is never called, so the download chain stops there.
	 */
	interface DoneCallback {
		void onDone();
	}

	/**
	 * The caller must assign the matching aware field before calling, because the slot (1 to 3) is
	 * found by comparing against those fields. An unmatched aware is logged and returns without
	 * loading or calling back.
	 */
	private void loadImage(String url, NonViewAware imageAware, DisplayImageOptions imageOption, final DoneCallback callback) {
		progressDetail = null;
		int s = 0;
		if (imageAware.equals(mainImageAware)) {
			s = 1;
		} else if (imageAware.equals(secondImageAware)) {
			s = 2;
		} else if (imageAware.equals(thirdImageAware)) {
			s = 3;
		} else {
			EventLogger.logBug("nonViewAware null");
			return;
		}
		final int slot = s;

		SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				// The first download switches the bar from its initial indeterminate state to
				// determinate percentages.
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setIndeterminate(false);
					}
				});
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Waits 200 ms on the main thread before reading the cache file. The slot's aware
				// is cleared first so that onDestroy does not cancel a finished task.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switch (slot) {
							case 1:
								mainImageAware = null;
								break;
							case 2:
								secondImageAware = null;
								break;
							case 3:
								thirdImageAware = null;
								break;
							default:
								break;
						}

						// When the disk cache has no file for the URL, a failure dialog finishes
						// the activity on close and the callback is skipped.
						File f = ImageLoader.getInstance().getDiskCache().get(url);
						if (f != null) {
							switch (slot) {
								case 1:
									mainImagePath = f.getAbsolutePath();
									break;
								case 2:
									secondImagePath = f.getAbsolutePath();
									break;
								case 3:
									thirdImagePath = f.getAbsolutePath();
									break;
								default:
									break;
							}
						} else {
							EventLogger.logBug("download_file_null");
							progressBar.setVisibility(View.GONE);
							progressText.setVisibility(View.GONE);
							// The dialog is shown inside try because it can be created while the
							// activity is no longer usable; the error is only logged.
							try {
								new DownloadFailDialog(PPreviewActivity.this, new DownloadFailDialog.CloseListener() {
									@Override
									public void onClose() {
										finish();
									}
								}).show();
							} catch (Exception e) {
								e.printStackTrace();
								EventLogger.logBug("PPreviewActivity534");
							}
							return;
						}

						if (callback != null) {
							callback.onDone();
						}
					}
				}, 200);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);

				switch (slot) {
					case 1:
						mainImageAware = null;
						break;
					case 2:
						secondImageAware = null;
						break;
					case 3:
						thirdImageAware = null;
						break;
					default:
						break;
				}

				EventLogger.logDownFailTime((System.currentTimeMillis() - loadStartTime) / 1000);
				EventLogger.logDownWallpaper("failed");
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						progressText.setVisibility(View.GONE);
						try {
							new DownloadFailDialog(PPreviewActivity.this, new DownloadFailDialog.CloseListener() {
								@Override
								public void onClose() {
									finish();
								}
							}).show();
						} catch (Exception e) {
							e.printStackTrace();
							EventLogger.logBug("PPreviewActivity591");
						}
					}
				});
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);

				switch (slot) {
					case 1:
						mainImageAware = null;
						break;
					case 2:
						secondImageAware = null;
						break;
					case 3:
						thirdImageAware = null;
						break;
					default:
						break;
				}

				EventLogger.logDownWallpaper("cancel");
				EventLogger.logDownCancelTime((System.currentTimeMillis() - loadStartTime) / 1000);
			}
		};
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The progress listener forwards each update with this call's slot, so the detail text
		// names the file being fetched.
		imageLoader.displayImage(url, imageAware, imageOption, imageListener, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(final String url, final View view, final int current, final int total) {
				updateDownloadProgress(slot, url, view, current, total);
			}
		});
	}

	/**
	 * True for a paid item with no product id. Such items are unlocked with coins or premium
	 * through applyFreeButton; paid items with a product id are bought through applyButton.
	 */
	private boolean needsPurchase() {
		return wallpaperItem.isPaid() && TextUtils.isEmpty(wallpaperItem.getProductId());
	}

	/**
	 * Uses the same condition as bindApplyClick, so the visible button is the one that gets a
	 * listener.
	 */
	private void refreshApplyVisibility() {
		if (needsPurchase() && !Settings2.getInstance().isPremium() && !wallpaperItem.isUnlocked()) {
			applyFreeButton.setVisibility(View.VISIBLE);
			applyButton.setVisibility(View.GONE);
		} else {
			applyButton.setVisibility(View.VISIBLE);
			applyFreeButton.setVisibility(View.GONE);
		}
	}

	private void bindApplyClick() {
		if (needsPurchase() && !Settings2.getInstance().isPremium() && !wallpaperItem.isUnlocked()) {
			applyFreeButton.setOnClickListener(freeApplyClick);
			applyFreeButton.setAlpha(1);
		} else {
			applyButton.setOnClickListener(this::onApplyClick);
			applyButton.setAlpha(1);
		}
	}

	/**
	 * Shows the buy label only for a paid item that is not premium, not purchased by product id or
	 * "premium", and not unlocked. The billing callbacks call it again so restored purchases
	 * change the label.
	 */
	private void updateApplyText() {
		if (wallpaperItem.isPaid()) {
			if (Settings2.getInstance().isPremium() || billingProcessor.isPurchased(wallpaperItem.getProductId())
					|| billingProcessor.isPurchased("premium")
					|| wallpaperItem.isUnlocked()) {
				applyButton.setText(R.string.wallpaper_apply);
			} else {
				applyButton.setText(R.string.buy_btn_desc);
			}
		} else {
			applyButton.setText(R.string.wallpaper_apply);
		}
	}

	/**
	 * When none of the four ownership checks passes, it starts a purchase for the item's product
	 * id instead of applying. After purchase, onProductPurchased only updates the label, so a
	 * second tap applies.
	 */
	private void onApplyClick(View view) {
		if (wallpaperItem.isPaid()) {
			if (!Settings2.getInstance().isPremium() && !billingProcessor.isPurchased(wallpaperItem.getProductId()) && !billingProcessor.isPurchased("premium") && !wallpaperItem.isUnlocked()) {
				EventLogger.logBuyClick(wallpaperItem.getId());
				billingProcessor.purchase(this, wallpaperItem.getProductId());

				if (!BillingProcessor.isIabServiceAvailable(this)) {
					Toast.makeText(this, R.string.no_billing, Toast.LENGTH_LONG).show();
				}
			} else {
				applyWallpaper();
			}
		} else {
			applyWallpaper();
		}
	}

	private void applyWallpaper() {
		if (applying) return;
		applying = true;

		EventLogger.logApplyClick(wallpaperItem.getId());

		progressText.setVisibility(View.VISIBLE);
		progressText.setText(R.string.wallpaper_loading);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);

		if (isDefaultWallpaper) {
			// The default item stores null paths and sets the live wallpaper without copying any
			// files.
			Settings2.getInstance().setWallpaperPaths(null, null, null);
			PPreviewActivity.setLiveWallpaper(this);
		} else {

			File mainTargetFile = new File(currWp1Path);
			// Sources come from the disk cache that loadWallpaper filled. Targets are created only
			// for URLs that are set.
			File mainSourceFile = ImageLoader.getInstance().getDiskCache().get(wallpaperItem.getMainUrl());

			File secondSourceFile = null;
			File secondTargetFile = null;
			if (!TextUtils.isEmpty(wallpaperItem.getSecondUrl())) {
				secondTargetFile = new File(currWp2Path);
				secondSourceFile = ImageLoader.getInstance().getDiskCache().get(wallpaperItem.getSecondUrl());
			}

			File thirdSourceFile = null;
			File thirdTargetFile = null;
			if (!TextUtils.isEmpty(wallpaperItem.getThirdUrl())) {
				thirdTargetFile = new File(currWp3Path);
				thirdSourceFile = ImageLoader.getInstance().getDiskCache().get(wallpaperItem.getThirdUrl());
			}

			// Each apply creates its own cached thread pool to run the copy task.
			ExecutorService executor = Executors.newCachedThreadPool();
			new CopyWallpaperTask(mainSourceFile, mainTargetFile, secondSourceFile, secondTargetFile, thirdSourceFile, thirdTargetFile, this)
					.executeOnExecutor(executor);
		}
	}

	/**
	 * Applies the navigation bar height as bottom padding so the bottom bar sits above the
	 * navigation bar. Before Lollipop the padding is 0.
	 */
	private void updateBottomPadding() {
		int bot = WindowHelper.getNavigationBarHeight(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The bottom inset is kept only for portrait phones or tablets, and is dropped in
			// multi-window mode.
			if (!getResources().getBoolean(R.bool.android_helpers_tablet_mode) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				bot = 0;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
				bot = 0;
			}
		} else {
			bot = 0;
		}
		bottomBar.setPadding(0, 0, 0, bot);
	}

	/**
	 * Persists the unlock in the database and in CoinStore and spends one coin. It marks the
	 * in-memory item before the three refresh calls, so they see it as unlocked. Remote config
	 * "unlock_auto_apply" chooses between applying at once and a toast.
	 */
	private void onUnlocked() {
		DatabaseHelper.getInstance(PPreviewActivity.this).setWallpaperUnlocked(wallpaperItem.getMainUrl(), true);
		CoinStore.getInstance().addUnlockedWallpaper(wallpaperItem.getMainUrl());
		CoinStore.getInstance().useCoins(1);
		wallpaperItem.setUnlocked(true);
		refreshApplyVisibility();
		updateApplyText();
		bindApplyClick();
		if (FirebaseRemoteConfig.getInstance().getBoolean("unlock_auto_apply")) {
			applyWallpaper();
		} else {
			Toast.makeText(PPreviewActivity.this, getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBillingInitialized() {
		Log.i(TAG, "billing inited");
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateApplyText();
			}
		});
	}

	@Override
	public void onPurchaseHistoryRestored() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateApplyText();
			}
		});
	}

	@Override
	public void onProductPurchased(String productId, final TransactionDetails details) {
		if (wallpaperItem.getProductId().equals(productId)) {
			EventLogger.logBuyResult("succ: " + productId);
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateApplyText();
				}
			});
		}
		if ("premium".equals(productId)) {
			CoinStore.getInstance().setPremium(true);
			Settings2.getInstance().setPremium(true);
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PPreviewActivity.this, getString(R.string.premium_succ), Toast.LENGTH_SHORT).show();
					refreshApplyVisibility();
					updateApplyText();
					bindApplyClick();
					topAdContainer.setVisibility(View.GONE);
				}
			});
		} else if ("ten_coins".equals(productId)) {
			CoinStore.getInstance().addCoins(10);
			EventBus.getDefault().post(new CoinsChangedEvent(false));
			new ConsumePurchaseTask(billingProcessor, productId).executeOnExecutor(Executors.newCachedThreadPool());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PPreviewActivity.this, getString(R.string.premium_succ), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		if (errorCode != Constants.BILLING_RESPONSE_RESULT_USER_CANCELED) {
			EventLogger.logBuyResult(String.valueOf(errorCode));
			Crashlytics.logException(error);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (billingProcessor != null) {
			billingProcessor.release();
		}
		PreviewState.isClosed = true;
		if (mainImageAware != null) {
			ImageLoader.getInstance().cancelDisplayTask(mainImageAware);
		}
		if (secondImageAware != null) {
			ImageLoader.getInstance().cancelDisplayTask(secondImageAware);
		}
		if (thirdImageAware != null) {
			ImageLoader.getInstance().cancelDisplayTask(thirdImageAware);
		}
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPreviewLoadedEvent(TexturesLoadedEvent event) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
			}
		}, 300);
	}
}

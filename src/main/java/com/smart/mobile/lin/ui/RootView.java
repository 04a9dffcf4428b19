package com.smart.mobile.lin.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.controlcenterlib.slideup.DeviceInfo;
import com.smart.mobile.controlcenterlib.slideup.MediaManager;
import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.controlcenterlib.slideup.SystemToggles;
import com.smart.mobile.controlcenterlib.slideup.ThreeStateButton;
import com.smart.mobile.controlcenterlib.slideup.ToggleImageButton;
import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.activity.Wallpaper;
import com.smart.mobile.lin.effect.LibViewHelper;
import com.smart.mobile.lin.notification.NotificationItem;
import com.smart.mobile.lin.notification.NotificationListener;
import com.smart.mobile.lin.notification.NotificationService;
import com.smart.mobile.lin.overlay.AnimationHelper;
import com.smart.mobile.lin.overlay.ScreenOverlay;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.text.libView;
import com.smart.mobile.lin.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for clicks, list items, seek bars, the ringer button, the toggles and
 * notification updates, so each callback below switches on the source view or seek bar.
 */
public class RootView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener, ThreeStateButton.OnStateChangeListener,
		ToggleImageButton.OnCheckedChangeListener, NotificationListener {

	public RootView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Inflation uses this constructor; all setup waits for onFinishInflate, when the child views
	 * exist.
	 */
	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Kept from the constructor because receivers, services, preferences and intents all go
	 * through it.
	 */
	private Context context;
	private Bitmap blurredBitmap;
	private Bitmap wallpaperBitmap;

	private ViewPager viewPager;
	private List<View> pages = new ArrayList<View>();
	private libView libView;
	private LibViewHelper libViewHelper;
	private Camera camera;

	/**
	 * Assigned only in loadWallpaper. Its alpha, from 0 to 1, follows the panel slide and page
	 * changes through setViewAlpha.
	 */
	View blurView; // 背景模糊图层
	private View backgroundView; // 真实背景图层
	private View cameraView; // 相机手势区域
	/**
	 * Slide-up control panel on the time page. Its offset drives pageLocked, slideEnabled and the
	 * blur.
	 */
	SlideLayout slideLayout;

	private NotificationAdapter adapter;
	private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
	/**
	 * Index into notifications. onNotificationChosen sets it and launchNotificationIntent reads
	 * it, possibly only after the pattern has been entered.
	 */
	private int selectedNotificationIndex;
	/**
	 * Once true, setViewAlpha ignores every later call, so the blur stays where
	 * updateNotificationBanner left it.
	 */
	private boolean notificationShown = false; // 是否已显示通知

	private TextView musicNameView;
	private SeekBar volumeSeekBar;
	private SeekBar brightnessSeekBar;
	ToggleImageButton musicPlayButton;
	AudioManager audioManager;

	private boolean supportsAlpha; // 是否支持透明设置
	/**
	 * Lowered to 0.3 in onFinishInflate when supportsAlpha and isSecure are both set. It must be
	 * final before BackgroundDimmer is built, because the dimmer copies it into targetAlpha.
	 */
	private float dimMaxAlpha = 0.6f; // 背景变暗的最大透明度

	/**
	 * When true, coming back to the time page from another page jumps to the lock page after 100
	 * ms.
	 */
	private boolean autoUnlock; // 是否自动解锁屏幕或者输入密码

	private TelephonyManager telephonyManager;
	private int screenWidth;
	private int screenHeight;
	private boolean hasLockPattern; // 是否设置图案密码
	/**
	 * Static, so all instances and outside callers see the value set by the most recent
	 * onFinishInflate, where both branches set it to 0.
	 */
	public static int lockPageIndex = 2; // 密码页索引
	/**
	 * Selecting this page bounces back to the time page. onFinishInflate sets it to 2.
	 */
	private static int extraPageIndex = 0; // 额外的空白页
	private KeyguardManagerService keyguardService;
	private NotificationService notificationService;
	private PowerManager powerManager;
	/**
	 * Global bounds of the camera hot zone. They are measured on the first touch that reaches the
	 * gesture code and reused after that.
	 */
	private Rect cameraRect;

	/**
	 * True from an ACTION_DOWN inside cameraRect until the matching up or cancel. While it is
	 * true, dispatchTouchEvent consumes the events.
	 */
	private boolean touchInCamera;
	private float touchDownY, touchY;
	boolean isSecure;

	/**
	 * The overlay hosting this view. It receives brightness, visibility changes and the final
	 * hide, and finishUnlock sets it to null.
	 */
	ScreenOverlay unlockListener;
	private boolean wifiOn;
	private boolean bluetoothOn;
	/**
	 * Debounce delay in ms for the Wi-Fi, Bluetooth and flashlight actions. Each new tap cancels
	 * the pending run and posts it again, so only the last state within 500 ms is applied.
	 */
	private long actionDelay = 500;
	/**
	 * True while the control panel is fully open. It disables the camera gesture and blocks blur
	 * changes in setViewAlpha.
	 */
	boolean pageLocked = false;
	/**
	 * Cleared when the pager scrolls with the panel open, and set again once the panel offset
	 * returns to 0. The blur follows the panel only while this is true.
	 */
	boolean slideEnabled = true;

	private boolean unlockAnimating;
	private boolean flashOn;

	private BackgroundDimmer dimmer;

	/**
	 * Last page accepted by onPageSelected; it starts at the time page.
	 */
	int currentPage = 1;
	/**
	 * Created on the thread that builds the view, so posted runnables run there. Receivers and
	 * notification updates use it to touch views.
	 */
	Handler handler = new Handler();

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		AppUtils.hideSystemUi(this);
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// isSecure switches several behaviours below: the camera route opens MainActivity, the dim
		// alpha is lower, and the views under the panel fade instead of hiding.
		isSecure = AppUtils.isOutsideRegion(context);
		hasLockPattern = (AppUtils.getLockState(context) != 0);
		unlockAnimating = false;

		// Pages are inflated standalone and added to the ViewPager later by LockPagerAdapter.
		View timePage = View.inflate(context, R.layout.slide_time_screen, null);

		View blankPage = View.inflate(context, R.layout.empty, null);

		// 设置输入页面
		if (hasLockPattern) {
			// With a pattern, index 0 holds the pattern page, which gets a back reference to this
			// view. Otherwise index 0 is an empty page, and selecting it unlocks directly in
			// onPageSelected.
			View pinPage = View.inflate(context, R.layout.pin_screen, null);
			((UnlockPatternView) pinPage.findViewById(R.id.password)).setRootView(this);
			pages.add(0, pinPage);
			lockPageIndex = 0;
			extraPageIndex = 2;
		}
		if (!hasLockPattern) {
			View emptyPage = View.inflate(context, R.layout.empty, null);
			pages.add(0, emptyPage);
			lockPageIndex = 0;
			extraPageIndex = 2;
		}

		// Final order is lock or empty, then time, then blank. Adding at index 1 and then at 2
		// relies on index 0 already being filled.
		pages.add(1, timePage);
		pages.add(extraPageIndex, blankPage);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Starting at item 1 puts the time page on screen, with the lock page at the lower
		// neighbouring index and the bounce page at the higher one.
		viewPager.setAdapter(new LockPagerAdapter());
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new LockPageChangeListener());

		// volume
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		musicNameView = (TextView) timePage.findViewById(R.id.music_name);

		// control center buttons quick_flash
		timePage.findViewById(R.id.quick_flash).setOnClickListener(this);
		timePage.findViewById(R.id.quick_calculator).setOnClickListener(this);
		timePage.findViewById(R.id.quick_clock).setOnClickListener(this);
		ToggleImageButton tgb_wifi = (ToggleImageButton) timePage.findViewById(R.id.ctr_wifi);
		// Each toggle is seeded from the current system state before its listener is attached, so
		// the seeding cannot reach onCheckedChanged.
		tgb_wifi.setChecked(SystemToggles.isWifiEnabled(context));
		ToggleImageButton tgb_bluetooth = (ToggleImageButton) timePage.findViewById(R.id.ctr_bluetooth);
		tgb_bluetooth.setChecked(SystemToggles.isBluetoothEnabled());
		ToggleImageButton tgb_orientation = (ToggleImageButton) timePage.findViewById(R.id.ctr_orientation);
		tgb_orientation.setChecked(SystemToggles.isAutoRotateEnabled(context));
		tgb_wifi.setOnCheckedChangeListener(this);
		tgb_bluetooth.setOnCheckedChangeListener(this);
		tgb_orientation.setOnCheckedChangeListener(this);

		// Above M the mute control is a two-state ToggleImageButton handled in onCheckedChanged.
		// On M and below the same id is a ThreeStateButton that reports ringer modes to
		// onStateChanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			ToggleImageButton tgb_mute = (ToggleImageButton) timePage.findViewById(R.id.ctr_mute);
			tgb_mute.setOnCheckedChangeListener(this);
			tgb_mute.setChecked(SystemToggles.isMuted(getContext()));
		} else {
			ThreeStateButton tgb_mute = (ThreeStateButton) timePage.findViewById(R.id.ctr_mute);
			tgb_mute.setOnStateChangeListener(this);
			tgb_mute.setState(SystemToggles.getRingerMode(getContext()));
		}

		timePage.findViewById(R.id.music_prev).setOnClickListener(this);
		musicPlayButton = (ToggleImageButton) timePage.findViewById(R.id.music_play);
		musicPlayButton.setOnClickListener(this);
		timePage.findViewById(R.id.music_next).setOnClickListener(this);

		timePage.findViewById(R.id.quick_camera).setOnClickListener(this);

		// seek bar slideup_volumn
		volumeSeekBar = (SeekBar) timePage.findViewById(R.id.seekbar_volumn);
		// The volume bar's range is the music stream's own maximum, so progress maps one to one
		// onto setStreamVolume.
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setOnSeekBarChangeListener(this);
		// brightness
		brightnessSeekBar = (SeekBar) timePage.findViewById(R.id.ctr_slideup_brightness);
		// Brightness runs from 0 to 255; onProgressChanged forwards the progress to the overlay.
		brightnessSeekBar.setMax(255);
		brightnessSeekBar.setProgress(SystemToggles.getBrightness(context));
		brightnessSeekBar.setOnSeekBarChangeListener(this);

		slideLayout = (SlideLayout) timePage.findViewById(R.id.sliding_layout);
		slideLayout.setPanelSlideListener(new SlideStateListener());
		slideLayout.setPanelClickListener(new CollapseClickListener());

		libView = (libView) timePage.findViewById(R.id.libView);
		libViewHelper = new LibViewHelper();
		libView.setTextColor(Color.GRAY);
		libView.setShadowRadius(AppUtils.getTextColor(context));
		libView.setTypeface(AppUtils.getNeueTypeface(context));
		// The hint text comes from preferences, with the string resource as default. A non-empty
		// value gets a leading "> ", and the result is cut to the screen width using the text
		// view's paint.
		String yourText = PrefsHelper.getString(context, "key_your_text", context.getString(R.string.slide_to_unlock));
		if (!"".equals(yourText)) {
			yourText = "> " + yourText;
		}
		yourText = AppUtils.truncateText(libView.getPaint(), yourText, AppUtils.getScreenWidth(context));
		libView.setText(yourText);
		libView.refresh();
		autoUnlock = PrefsHelper.getBoolean(context, "key_auto_unlock", false);
		backgroundView = findViewById(R.id.bg);
		loadWallpaper();
		// The text effect runs only while the screen is on; ScreenStateReceiver starts and stops
		// it after this.
		if (powerManager.isScreenOn()) {
			setLibViewActive(true);
		}
		// 相机
		cameraView = timePage.findViewById(R.id.camera);
		// The camera hot zone is shown unless key_camera is false. INVISIBLE also turns the drag
		// gesture off in dispatchTouchEvent.
		cameraView.setVisibility(PrefsHelper.getBoolean(context, "key_camera", true) ? VISIBLE : INVISIBLE);

		// supportsAlpha gates the View.setAlpha calls made through setViewAlpha and finishUnlock.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			supportsAlpha = false;
		} else {
			supportsAlpha = true;
		}

		// Runs before the notification list has been filled, so here it shows the blur only if
		// notifications already hold items.
		updateNotificationBanner();
		if (supportsAlpha && isSecure) {
			dimMaxAlpha = 0.3f;
		}

		// Built after dimMaxAlpha is final, since the dimmer copies that value on construction.
		this.dimmer = new BackgroundDimmer();

		// 通知
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Notification listening starts only from KitKat. Below that notificationService stays
			// null, no adapter is made and the list stays empty.
			notificationService = NotificationService.getInstance();
		}
		if (notificationService != null) {
			notificationService.startListening();
			adapter = new NotificationAdapter(context);
			NotyListView msgView = (NotyListView) timePage.findViewById(R.id.msgView);
			msgView.setAdapter(adapter);
			msgView.setOnItemClickListener(this);
			msgView.setScrollable(true);
			msgView.setOnSelectListener(new NotyItemSelectListener());
			// Registered last, so onNotificationReceived only starts once the adapter exists.
			notificationService.setListener(this);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Receivers are registered here and unregistered in onDetachedFromWindow, which pairs them
		// with the window lifecycle rather than with inflation.
		IntentFilter filter = new IntentFilter();
		// Priority orders delivery among receivers of ordered broadcasts; this places the screen
		// and call-state receiver near the top.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		context.registerReceiver(screenReceiver, filter);

		try {
			// BIND_AUTO_CREATE starts KeyguardManagerService if needed, and keyguardConnection
			// stores the service once it is bound.
			context.bindService(new Intent(context, KeyguardManagerService.class), keyguardConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			// Media players announce track and play-state changes under their own action names, so
			// the filter lists many of them. MusicMetaReceiver reads only the track title.
			IntentFilter iF = new IntentFilter();
			iF.addAction("com.android.music.metachanged");
			iF.addAction("com.android.music.playstatechanged");
			iF.addAction("com.android.music.playbackcomplete");
			iF.addAction("com.android.music.queuechanged");

			iF.addAction("com.nullsoft.winamp.metachanged");
			iF.addAction("com.amazon.mp3.metachanged");
			iF.addAction("com.sonyericsson.music.metachanged");
			iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
			iF.addAction("com.andrew.apollo.metachanged");
			iF.addAction("com.htc.music.playstatechanged");
			iF.addAction("com.htc.music.playbackcomplete");
			iF.addAction("com.htc.music.metachanged");
			iF.addAction("com.miui.player.playstatechanged");
			iF.addAction("com.miui.player.playbackcomplete");
			iF.addAction("com.miui.player.metachanged");
			iF.addAction("com.real.IMP.playstatechanged");
			iF.addAction("com.real.IMP.playbackcomplete");
			iF.addAction("com.real.IMP.metachanged");
			iF.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
			iF.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
			iF.addAction("com.sonyericsson.music.TRACK_COMPLETED");
			iF.addAction("com.sonyericsson.music.metachanged");
			iF.addAction("com.sonyericsson.music.playbackcomplete");
			iF.addAction("com.sonyericsson.music.playstatechanged");
			iF.addAction("com.rdio.android.metachanged");
			iF.addAction("com.rdio.android.playstatechanged");
			iF.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
			iF.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
			iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
			iF.addAction("com.sec.android.app.music.playstatechanged");
			iF.addAction("com.sec.android.app.music.playbackcomplete");
			iF.addAction("com.sec.android.app.music.metachanged");
			iF.addAction("com.nullsoft.winamp.playstatechanged");
			iF.addAction("com.spotify.music.metadatachanged");
			iF.addAction("com.amazon.mp3.playstatechanged");
			iF.addAction("com.rhapsody.playstatechanged");
			iF.addAction("com.maxmpz.audioplayer.playstatechanged");
			iF.addAction("fm.last.android.metachanged");
			iF.addAction("fm.last.android.playbackpaused");
			iF.addAction("fm.last.android.playbackcomplete");
			iF.addAction("com.adam.aslfms.notify.playstatechanged");
			iF.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");

			context.registerReceiver(musicReceiver, iF);
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending debounced toggles, the flashlight run and the dimmer are cancelled so they do
		// not run against a detached view.
		try {
			// 释放内存
			handler.removeCallbacks(dimmer);
			handler.removeCallbacks(wifiRunnable);
			handler.removeCallbacks(bluetoothRunnable);
			handler.removeCallbacks(flashRunnable);

			if (libViewHelper != null) {
				libViewHelper.release();
			}

			// 背景渐变效果
			dimmer.paused = true;
			// The dimmer is also paused so a run already executing does not post itself again.
			// Nulling callStateRunnable ends its polling loop, because both the loop and the
			// screen-on receiver check it for null before posting.
			if (callStateRunnable != null) {
				handler.removeCallbacks(callStateRunnable);
				callStateRunnable = null;
			}

			// The drawable is detached from the view before its bitmap is recycled, so no later
			// draw reaches a recycled bitmap.
			Drawable backgroundDrawable = backgroundView.getBackground();
			backgroundView.setBackgroundDrawable(null);
			if (backgroundDrawable instanceof WallpaperDrawable) {
				((WallpaperDrawable) backgroundDrawable).release(null);
			}
			if (wallpaperBitmap != null) {
				wallpaperBitmap.recycle();
				wallpaperBitmap = null;
			}
			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}
			// Pages are cleared after everything that looks them up has been cancelled.
			pages.clear();
			context.unregisterReceiver(screenReceiver);
			context.unregisterReceiver(musicReceiver);

			context.unbindService(keyguardConnection);

			keyguardService = null;

			if (camera != null) {
				camera.release();
				camera = null;
			}
			if (notificationService != null) {
				notificationService.setListener(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// super runs last, after cleanup. Any failure above is logged and swallowed, so the view
		// still detaches.
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Handles the camera gesture before children see the event: a press inside the camera zone
		// is consumed, and the whole view scrolls up with the finger. The gesture is off when the
		// zone is hidden, when pageLocked is set or while the lock page is current.
		try {
			boolean intercept = false;

			// 拦截相机Action区域（上滑屏幕解锁相机）
			if (cameraView.getVisibility() != INVISIBLE && !pageLocked) {
				if (viewPager != null && viewPager.getCurrentItem() == lockPageIndex) {
					// 密码页不拦截
				} else {
					if (cameraRect == null) {
						cameraRect = new Rect();
						cameraView.getGlobalVisibleRect(cameraRect);

						if (screenHeight == 0) {
							screenHeight = AppUtils.getScreenHeight(context);
						}
					}

					touchY = ev.getY();
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownY = ev.getY();
						float x = ev.getX();
						float y = ev.getY();
						if (cameraRect != null && cameraRect.left < x && cameraRect.right > x && cameraRect.top < y
								&& cameraRect.bottom > y) {
							intercept = touchInCamera = true;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (touchInCamera) {
							// The scroll target is the upward finger distance, and the delta is
							// clamped so scrollY never goes below 0. Example: down at y=1500,
							// finger now at 1200, scrollY 250 gives ty=300, delta 50 and a new
							// scrollY of 300; a finger below its start gives ty<0 and scrollY 0.
							int ty = (int) (touchDownY - touchY);
							int scrollY = getScrollY();
							int scrollDelta = ty - scrollY;

							if (scrollDelta < -scrollY) {
								scrollDelta = -scrollY;
							}

							scrollBy(0, scrollDelta);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (touchInCamera) {
							// A release beyond a third of the screen height opens the camera
							// route; on a 1920 px screen that means more than 640 px. Shorter
							// drags spring back.
							if (getScrollY() > screenHeight / 3) {
								scrollTo(0, 0);
								if (hasLockPattern) {
									// 密码锁屏
									if (isSecure) {
										openSettings(false);
									} else {
										// Non-secure pattern case: the camera is flagged as
										// pending on the pattern view and the lock page is shown.
										UnlockPatternView unlockView = (UnlockPatternView) (pages.get(lockPageIndex)
												.findViewById(R.id.password));
										unlockView.setPendingCamera(true);
										viewPager.setCurrentItem(lockPageIndex);
									}
								} else {
									// Without a pattern the camera starts first, and then the
									// overlay is dismissed.
									launchCamera(null);
									unlock();
								}
							} else {
								// A real drag animates back from its offset, while a plain tap in
								// the zone plays a 100 px hint bounce.
								if (getScrollY() > 0) {
									animateSlide(-getScrollY(), 0);
									scrollTo(0, 0);
								} else {
									animateSlide(-100, 0);
								}
							}
						}
						touchInCamera = false;
						touchY = 0;
						break;
					}

					// Every event of a gesture that began in the zone is consumed, including the
					// move and up events.
					if (touchInCamera) {
						intercept = true;
					}
				}
			}

			if (intercept) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// All other events go through normal dispatch; exceptions from children are logged and
		// reported as unhandled.
		boolean handled = false;
		try {
			handled = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		try {
			handled = super.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handled;
	}

	public final void launchCamera(String action) {
		// 启动系统相机
		try {
			// Opens the still-image camera in a new task; a missing camera app is logged and
			// ignored.
			Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after the actionDelay debounce, so several taps inside 500 ms produce one toggle.
	 * flashOn records the state the last run asked for.
	 */
	private Runnable flashRunnable = new Runnable() {

		public void run() {
			setFlashlight(!flashOn);// 打开或关闭手机内置闪关灯
			flashOn = !flashOn;// 设置全局变量实现点击一次开再次点击关闭
		}
	};

	/**
	 * Used for the camera route when isSecure is set: instead of the camera, it opens MainActivity
	 * in a new task.
	 */
	private void openSettings(boolean fromCamera) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	/** 锁屏界面回弹动画：从指定偏移回到原位置（提示解锁方式） */
	private void animateSlide(float startY, float endY) {
		// Translates from startY back to 0 over 300 ms after a 300 ms pause. With fill enabled,
		// the starting offset is held during the pause.
		Animation ani = new TranslateAnimation(0, 0, startY, 0);
		ani.setDuration(300);
		ani.setStartOffset(300);
		ani.setFillEnabled(true);
		ani.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
		startAnimation(ani);
	}

	/**
	 * Must be called before unlock or showLockScreen, because finishUnlock uses unlockListener
	 * directly and sets it to null afterwards.
	 */
	public final void setUnlockListener(ScreenOverlay unlockListener) {
		this.unlockListener = unlockListener;
	}

	/**
	 * Detaching this view from the pattern page first stops that page from calling back into it.
	 * Errors are logged, so callers always continue.
	 */
	public final void unlock() {
		try {
			if (hasLockPattern) {
				View lockView = pages.get(lockPageIndex);
				UnlockPatternView unlockView = (UnlockPatternView) lockView.findViewById(R.id.password);
				unlockView.setRootView(null);
			}
			finishUnlock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a pattern this only moves to the lock page; without one it unlocks at once.
	 */
	public final void showLockScreen() {
		if (hasLockPattern) {
			viewPager.setCurrentItem(lockPageIndex);
		} else {
			finishUnlock();
		}
	}

	/**
	 * Hides the pager and the blur immediately, then removes the overlay using key_unlock_anim.
	 * Value 0 hides at once; 1 to 4 slide out with that number as the direction argument; 5 to 9
	 * use the rotate, shrink and zoom variants; any other value fades out.
	 */
	private void finishUnlock() {
		if (viewPager != null) {
			viewPager.setVisibility(GONE);
			if (supportsAlpha) {
				blurView.setAlpha(0);
			}
		}
		int unlockAnim = PrefsHelper.getInt(context, "key_unlock_anim", 0);
		AnimationHelper helper = new AnimationHelper(isSecure);
		helper.setCallback(new AnimationHelper.AnimationCallback() {

			// Animated exits hide the overlay from onFinished, posted to handler. The listener is
			// then cleared, so a second unlock needs setUnlockListener again.
			@Override
			public void onFinished() {
				handler.post(new Runnable() {

					public void run() {

						unlockListener.hide();
						unlockListener = null;
					}
				});
			}
		});
		switch (unlockAnim) {
		case 0:
			unlockListener.hide();
			unlockListener = null;
			break;
		case 1:
			helper.slideOut(unlockListener.getContentView(), 500L, 0L, 1);
			break;
		case 2:
			helper.slideOut(unlockListener.getContentView(), 500L, 0L, 2);
			break;
		case 3:
			helper.slideOut(unlockListener.getContentView(), 500L, 0L, 3);
			break;
		case 4:
			helper.slideOut(unlockListener.getContentView(), 500L, 0L, 4);
			break;
		case 5:
			helper.rotateOut(unlockListener.getContentView());
			break;
		case 6:
			helper.shrinkFade(unlockListener.getContentView());
			break;
		case 7:
			helper.zoomFade(unlockListener.getContentView(), 500L, 0L);
			break;
		case 8:
			helper.rotateShrink(unlockListener.getContentView(), 0);
			break;
		case 9:
			helper.rotateShrink(unlockListener.getContentView(), 1);
			break;
		default:
			helper.fadeOut(unlockListener.getContentView(), 500L, 0L);
			break;
		}
	}

	/**
	 * Fires the stored intent of the item chosen in onNotificationChosen. It unlocks even when
	 * sending fails or the index is out of range.
	 */
	public final void launchNotificationIntent() {
		try {
			NotificationItem item = notifications.get(selectedNotificationIndex);
			item.intent.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		unlock();
	}

	/**
	 * With a pattern, the choice waits on the lock page as a pending notification; otherwise it is
	 * launched straight away.
	 */
	private void onNotificationChosen(int position) {
		try {
			this.selectedNotificationIndex = position;
			if (hasLockPattern) {
				View lockView = pages.get(lockPageIndex);
				UnlockPatternView unlockView = (UnlockPatternView) lockView.findViewById(R.id.password);
				unlockView.setPendingNotification(true);
				viewPager.setCurrentItem(lockPageIndex);
			} else {
				launchNotificationIntent();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Acts only in secure mode: once any notification exists, the blur goes fully opaque and
	 * notificationShown keeps it there.
	 */
	private void updateNotificationBanner() {
		if (supportsAlpha && isSecure && notifications.size() > 0) {
			setViewAlpha(blurView, 1);
			notificationShown = true;
		}
	}

	/**
	 * Starts or stops the animated text effect; the screen on and off broadcasts drive it.
	 */
	private void setLibViewActive(boolean active) {
		if (libViewHelper != null) {
			if (active) {
				libViewHelper.attach(libView);
			} else {
				libViewHelper.detach(libView);
			}
		}
	}

	/**
	 * Returns false, so the panel listener always fades or hides msgView rather than
	 * quick_password.
	 */
	private boolean hasQuickPassword() {
		return false;
	}

	/**
	 * Uses the saved wallpaper, or decodes the first bundled background when none is returned. The
	 * result backs backgroundView. On Ice Cream Sandwich and later, a blurred copy backs blurView,
	 * which starts transparent.
	 */
	private void loadWallpaper() {
		wallpaperBitmap = AppUtils.loadWallpaper(context);
		WallpaperDrawable wallpaper;
		if (wallpaperBitmap != null) {
			wallpaper = new WallpaperDrawable(wallpaperBitmap, context);
		} else {
			InputStream openRawResource = getResources().openRawResource(Wallpaper.backgrounds[0]);
			wallpaperBitmap = BitmapFactory.decodeStream(openRawResource);
			wallpaper = new WallpaperDrawable(wallpaperBitmap, context);

			if (openRawResource != null) {
				try {
					openRawResource.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		backgroundView.setBackgroundDrawable(wallpaper);
		// blurView is found only here, so it stays null until loadWallpaper has run; setViewAlpha
		// checks for that.
		blurView = findViewById(R.id.bg2);
		// 版本号判断
		if (wallpaperBitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			blurredBitmap = AppUtils.blurBitmap(wallpaperBitmap, context);
			blurView.setBackgroundDrawable(new WallpaperDrawable(blurredBitmap, context));
			blurView.setAlpha(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onNotificationChosen(position);
	}

	/**
	 * Blur fades made through here do nothing when the view is null, when notificationShown or
	 * pageLocked is set, or when supportsAlpha is false.
	 */
	private void setViewAlpha(View view, float alpha) {
		if (view != null && !notificationShown && !pageLocked && supportsAlpha) {
			view.setAlpha(alpha);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The measured size replaces the display size in WallpaperDrawable and in the camera
		// threshold.
		this.screenWidth = w;
		this.screenHeight = h;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final void setFlashlight(boolean on) {
		// Opens the camera lazily and keeps it only while the torch is on. Switching off stops the
		// preview and releases the camera.
		try {
			if (camera == null) {
				camera = Camera.open();
			}
			Camera.Parameters param = camera.getParameters();
			if (!on) {
				param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(param);
				camera.stopPreview();
				// Released with the torch off, so the camera app can open the camera.
				camera.release();
				camera = null;
			} else {
				param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(param);
				if (DeviceInfo.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
					// Torch mode needs a running preview; the SurfaceTexture gives that preview a
					// target without any view on screen.
					SurfaceTexture surfaceTexture = new SurfaceTexture(0);
					camera.setPreviewTexture(surfaceTexture);
				}
				camera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable wifiRunnable = new Runnable() {

		public void run() {
			// Applies the latest wifiOn after the debounce; onCheckedChanged removes any earlier
			// pending run.
			SystemToggles.setWifiEnabled(context, wifiOn);
		}
	};

	private Runnable bluetoothRunnable = new Runnable() {

		public void run() {
			SystemToggles.setBluetoothEnabled(bluetoothOn);
		}
	};

	// calculator
	public final void launchCalculator() {
		// Finds a calculator by scanning installed package names for "calcul" in lower case. It
		// tries the launch intent of the first match, then the second, and unlocks whether or not
		// either one started.
		final PackageManager packageManager = context.getPackageManager();
		List<String> packageNames = new ArrayList<String>();
		List<PackageInfo> packageInfos;
		try {
			packageInfos = packageManager.getInstalledPackages(0);
			for (int i = 0; i < packageInfos.size(); i++) {
				PackageInfo packageInfo = packageInfos.get(i);
				String packName = packageInfo.packageName;

				if ((packName.toLowerCase(Locale.US)).contains("calcul")) {
					packageNames.add(packName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = null;
		try {
			if (packageNames.size() > 0) {
				intent = packageManager.getLaunchIntentForPackage(packageNames.get(0));
			}
			if (intent == null && packageNames.size() > 1) {
				intent = packageManager.getLaunchIntentForPackage(packageNames.get(1));
			}
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		unlock();
	}

	// 设置闹钟
	public final void launchAlarm() {
		// Opens the system set-alarm screen. A missing handler is ignored, and the screen unlocks
		// either way.
		try {
			Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {

		}
		unlock();
	}

	@Override
	public final void onStateChanged(int mode) {
		// Maps the ringer mode from the three-state button to its icon on the time page at pages
		// index 1. Unknown modes leave the icon unchanged.
		int imageRes = 0;
		switch (mode) {
		case AudioManager.RINGER_MODE_SILENT:
			imageRes = R.drawable.mode_mute;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			imageRes = R.drawable.mode_vibrate;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			imageRes = R.drawable.mode_ring;
			break;
		default:
			break;
		}
		if (imageRes != 0) {
			ThreeStateButton tgb_mute = (ThreeStateButton) pages.get(1).findViewById(R.id.ctr_mute);
			tgb_mute.setImageResource(imageRes);
		}
	}

	// slideup_volumn Seekbar
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Volume applies directly with flags 0, so no system volume panel appears. Brightness goes
		// to the overlay only while one is set.
		if (seekBar == volumeSeekBar) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		} else if (seekBar == brightnessSeekBar) {
			if (unlockListener != null) {
				unlockListener.setBrightness(progress);
			}
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onCheckedChanged(ToggleImageButton toggleImageButton, boolean on) {
		// Wi-Fi and Bluetooth are debounced through their runnables. Mute switches between vibrate
		// (on) and normal (off) unless the ringer mode is locked. Orientation applies at once.
		switch (toggleImageButton.getId()) {
		case R.id.ctr_wifi:
			wifiOn = on;
			handler.removeCallbacks(wifiRunnable);
			handler.postDelayed(wifiRunnable, actionDelay);
			break;
		case R.id.ctr_bluetooth:
			bluetoothOn = on;
			handler.removeCallbacks(bluetoothRunnable);
			handler.postDelayed(bluetoothRunnable, actionDelay);
			break;
		case R.id.ctr_mute:
			try {
				if (!SystemToggles.isRingerModeLocked(context)) {
					SystemToggles.setRingerMode(context,
							on ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.ctr_orientation:
			SystemToggles.setAutoRotate(context, on);
		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		// Two flashlight taps within 500 ms collapse into a single toggle, because each tap
		// reposts flashRunnable.
		switch (view.getId()) {
		case R.id.quick_flash:
			handler.removeCallbacks(flashRunnable);
			handler.postDelayed(flashRunnable, actionDelay);
			break;
		case R.id.quick_calculator:
			// With a pattern, the calculator becomes a pending action: the panel collapses and the
			// lock page is shown.
			if (hasLockPattern) {
				View lockView = pages.get(lockPageIndex);
				UnlockPatternView unlockView = (UnlockPatternView) lockView.findViewById(R.id.password);
				unlockView.setPendingCalculator(true);
				slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);
				if (viewPager != null) {
					viewPager.setCurrentItem(lockPageIndex);
				}
			} else {
				launchCalculator();
			}
			break;
		case R.id.quick_clock:
			if (hasLockPattern) {
				View lockView = pages.get(lockPageIndex);
				((UnlockPatternView) lockView.findViewById(R.id.password)).setPendingAlarm(true);
				slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);
				if (viewPager != null) {
					viewPager.setCurrentItem(lockPageIndex);
				}
			} else {
				launchAlarm();
			}
			break;
		case R.id.quick_camera:
			if (hasLockPattern) {
				if (isSecure) {
					openSettings(false);
				} else {
					View lockView = pages.get(lockPageIndex);
					UnlockPatternView unlockView = (UnlockPatternView) lockView.findViewById(R.id.password);
					unlockView.setPendingCamera(true);
					viewPager.setCurrentItem(lockPageIndex);
				}
			} else {
				launchCamera(null);
				unlock();
			}
			break;
		case R.id.music_prev:
			// Media commands do not report back, so the play button is re-synced from
			// isMusicActive 3 s later. Each new press restarts that wait.
			MediaManager.sendCommand(context, "previous");
			handler.removeCallbacks(musicSyncRunnable);
			handler.postDelayed(musicSyncRunnable, 3000);
			break;
		case R.id.music_next:
			MediaManager.sendCommand(context, "next");
			handler.removeCallbacks(musicSyncRunnable);
			handler.postDelayed(musicSyncRunnable, 3000);
			break;
		case R.id.music_play:
			// Play or pause is chosen from whether any music is active at this moment.
			String cmd = audioManager.isMusicActive() ? "pause" : "play";
			MediaManager.sendCommand(context, cmd);
			break;
		default:
			break;
		}
	}

	private Runnable musicSyncRunnable = new Runnable() {

		public void run() {
			if (musicPlayButton != null) {
				musicPlayButton.setChecked(audioManager.isMusicActive());
			}
		}
	};

	/**
	 * Accepts only the service's LocalBinder, and on connect clears the service's pending state. A
	 * disconnect leaves keyguardService as it was.
	 */
	private ServiceConnection keyguardConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof KeyguardManagerService.LocalBinder) {
				KeyguardManagerService.LocalBinder binder = (KeyguardManagerService.LocalBinder) service;
				keyguardService = binder.getService();
				keyguardService.clearPending();
			}
		}
	};

	private Runnable hideOverlayRunnable = new Runnable() {

		@Override
		public void run() {
			if (unlockListener != null) {
				unlockListener.hide();
			}
		}
	};

	/**
	 * Poll interval in ms for callStateRunnable, and also its first delay after the screen turns
	 * on.
	 */
	private long callStateDelay = 500;

	/**
	 * Serves the prebuilt pages. instantiateItem adds the page itself to the pager and returns it
	 * as the key, which isViewFromObject matches by identity.
	 */
	final class LockPagerAdapter extends PagerAdapter {
		public void destroyItem(View container, int position, Object pageView) {
			((ViewPager) container).removeView(pages.get(position));
		}

		public int getCount() {
			return pages.size();
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		public boolean isViewFromObject(View container, Object pageView) {
			return container == pageView;
		}
	}

	/**
	 * Draws one bitmap stretched to the screen. srcRect covers the whole bitmap and dstRect the
	 * screen, so the aspect ratio is not kept.
	 */
	final class WallpaperDrawable extends Drawable {
		private final Paint paint;
		private Bitmap bitmap;
		private Rect srcRect;
		private Rect dstRect;
		private int width;
		private int height;

		private WallpaperDrawable(Bitmap bitmap, Context context) {
			this.bitmap = bitmap;
			// 壁纸宽高,取长边作为壁纸高度
			width = AppUtils.getScreenWidth(context);
			height = AppUtils.getScreenHeight(context);
			// Swapped so height is always the longer side.
			if (width > height) {
				int temp = width;
				width = height;
				height = temp;
			}
			// 如果是全屏后为全屏宽高
			if (screenWidth > 0 && screenHeight > 0) {
				width = screenWidth;
				height = screenHeight;
			}

			// Example: a 1080x1920 screen with a 720x1280 bitmap scales by 1.5 each way, while a
			// 1000x1000 bitmap would be stretched unevenly.
			srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			dstRect = new Rect(0, 0, width, height);
			paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}

		public void draw(Canvas canvas) {
			// 全屏情况下屏幕高度变化
			if (screenHeight > 0) {
				if (dstRect.bottom != screenHeight) {
					dstRect.bottom = screenHeight;
				}
			}
			if (screenWidth > 0) {
				if (dstRect.right != screenWidth) {
					dstRect.right = screenWidth;
				}
			}

			// release clears bitmap, after which draw paints nothing.
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			}
		}

		/**
		 * Alpha, colour filter, filtering and dither all throw, so fades are applied on the
		 * hosting view with View.setAlpha instead.
		 */
		public void setAlpha(int alpha) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		public void setColorFilter(ColorFilter cf) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		/**
		 * Reported as opaque, in line with the SRC transfer mode that replaces whatever lies
		 * beneath.
		 */
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		public void setFilterBitmap(boolean filter) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		public void setDither(boolean dither) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		public int getIntrinsicWidth() {
			return width;
		}

		public int getIntrinsicHeight() {
			return height;
		}

		public int getMinimumWidth() {
			return width;
		}

		public int getMinimumHeight() {
			return height;
		}

		/**
		 * Bounds are ignored; drawing uses dstRect, taken from the screen size, not the view's
		 * bounds.
		 */
		public void setBounds(int left, int top, int right, int bottom) {
		}

		/**
		 * Drops the reference without recycling. onDetachedFromWindow recycles the bitmap
		 * afterwards.
		 */
		public void release(Bitmap bitmap) {
			this.bitmap = null;
		}
	}

	/**
	 * Fades the lock and time pages' backgrounds to translucent black in steps of 0.05 every 10 ms
	 * until targetAlpha. Example: going from 0 to 0.6 takes 12 steps, about 120 ms, and ends at
	 * colour alpha 153.
	 */
	final class BackgroundDimmer implements Runnable {
		/**
		 * Set by the page listener during a drag so the manual value wins, and by detach.
		 */
		public boolean paused = false;

		/**
		 * Shared with onPageScrolled, which writes the drag value so a later fade continues from
		 * there.
		 */
		public float alpha;

		private float targetAlpha = dimMaxAlpha;

		public void run() {
			if (!paused && alpha < targetAlpha) {
				alpha += 0.05f;
				// Clamped so float steps cannot overshoot the target.
				if (alpha >= targetAlpha) {
					alpha = targetAlpha;
				}
				int newAlpha = (int) (alpha * 255);
				int color = Color.argb(newAlpha, 0, 0, 0);
				// Index 1 is the time page. The dimmer is posted only under hasLockPattern, so
				// lockPageIndex points at the pattern page here.
				pages.get(lockPageIndex).findViewById(R.id.password).setBackgroundColor(color);
				pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(color);
			}

			// Reposts itself until it is paused or reaches the target.
			if (!paused && alpha < targetAlpha) {
				handler.postDelayed(this, 10);
			}
		}
	}

	final class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// On screen on, the list is invalidated so it redraws and the text effect
				// restarts. Below O, call-state polling also starts after 500 ms while an overlay
				// is set.
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					if (adapter != null && adapter.getCount() > 0) {
						adapter.notifyDataSetInvalidated();
					}
					setLibViewActive(true);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						if (unlockListener != null) {
							if (callStateRunnable != null) {
								handler.postDelayed(callStateRunnable, callStateDelay);
							}
						}
					}
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					setLibViewActive(false);
				} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {

					// The overlay is hidden during a call and shown when idle; if the state cannot
					// be read, it is shown.
					try {
						if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
							if (unlockListener != null) {
								unlockListener.setVisibility(View.VISIBLE);
							}
						} else {
							if (unlockListener != null) {
								unlockListener.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (unlockListener != null) {
							unlockListener.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();

	final class SlideStateListener implements SlideLayout.PanelSlideListener {
		@Override
		public void onPanelSlide(float percent) {

			// In secure mode, content under the panel fades with its progress instead of being
			// hidden in onPanelStateChanged.
			if (isSecure) {
				if (hasQuickPassword()) {
					findViewById(R.id.quick_password).setAlpha(1 - percent);
				} else {
					findViewById(R.id.msgView).setAlpha(1 - percent);
				}
				findViewById(R.id.libView).setAlpha(1 - percent);
			}

			// 全显状态时屏蔽解锁点击事件
			if (percent >= 1.0f) {
				// At full open (percent 1) the play button is re-synced and pageLocked is set; any
				// smaller percent clears it.
				if (musicPlayButton != null) {
					musicPlayButton.setChecked(audioManager.isMusicActive());
				}
				pageLocked = true;
			} else {
				pageLocked = false;
			}

			// An offset back at 0 re-arms the blur after a page scroll disabled it.
			if (slideLayout.getSlideOffset() <= 0) {
				slideEnabled = true;
			}

			// 背景模糊
			if (currentPage == 1 && slideEnabled) {
				// The blur follows the panel only on the time page; for example, percent 0.4 sets
				// blur alpha 0.4 unless setViewAlpha is blocked.
				setViewAlpha(blurView, percent);
			}
		}

		@Override
		public void onPanelStateChanged(SlideLayout.PanelState state) {
			// Outside secure mode, views under the panel are hidden while dragging and restored
			// when it collapses; the camera control hides in both modes.
			if (SlideLayout.PanelState.DRAGGING == state) {
				findViewById(R.id.ctr_camera).setVisibility(View.INVISIBLE);
				if (!isSecure) {
					if (hasQuickPassword()) {
						findViewById(R.id.quick_password).setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.msgView).setVisibility(View.INVISIBLE);
					}
					findViewById(R.id.libView).setVisibility(View.INVISIBLE);
				}
			} else if (SlideLayout.PanelState.COLLAPSED == state) {
				findViewById(R.id.ctr_camera).setVisibility(View.VISIBLE);
				if (!isSecure) {
					if (hasQuickPassword()) {
						findViewById(R.id.quick_password).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.msgView).setVisibility(View.VISIBLE);
					}
					findViewById(R.id.libView).setVisibility(View.VISIBLE);
				}
			}

		}
	}

	final class LockPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// 页面滑动时去掉全显功能
			if (slideLayout.getSlideOffset() > 0) {
				// Swiping pages with the panel open collapses it and disables panel-driven blur
				// until the panel offset returns to 0.
				pageLocked = false;
				slideEnabled = false;
				slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);
			}
			try {
				// 解锁密码背景变暗
				if (hasLockPattern) {
					// The dim level falls as the lock page slides away: alpha = (1 - |offset|) *
					// dimMaxAlpha. Example: offset 0.25 with 0.6 gives 0.45, or colour alpha 114.
					float alpha = 1 - Math.abs(positionOffset);
					alpha *= dimMaxAlpha;
					// Manual dimming applies while the pager sits between the lock page and its
					// neighbour, or at offset 1 from the time page. Resting on the lock page at
					// offset 0 hands the fade to the dimmer instead.
					boolean setAlpha = (position == lockPageIndex && positionOffset > 0 && positionOffset < 1)
							|| (currentPage == 1 && positionOffset == 1);
					boolean dimBg = (position == lockPageIndex && positionOffset == 0);
					int color = Color.argb((int) (alpha * 255), 0, 0, 0);
					if (setAlpha) {
						pages.get(lockPageIndex).findViewById(R.id.password).setBackgroundColor(color);
						pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(color);

						// The dimmer is paused during the drag and later resumes from this alpha.
						dimmer.paused = true;
						dimmer.alpha = alpha;
						setViewAlpha(blurView, 1 - positionOffset);
					} else if (dimBg) {
						handler.removeCallbacks(dimmer);
						dimmer.paused = false;
						handler.postDelayed(dimmer, 10);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The bounce page snaps back to the time page, and the empty lock page unlocks. Any other
		 * page clears pending pattern actions and the blur.
		 */
		public void onPageSelected(int position) {
			try {
				if (position == extraPageIndex) {
					viewPager.setCurrentItem(1);
					setViewAlpha(blurView, 0);
					// The bounce has already selected the time page: keep it as currentPage.
					return;
				} else {
					if (position == lockPageIndex) {
						if (!hasLockPattern) {
							unlock();
						}
					} else {
						if (position != lockPageIndex) {
							if (hasLockPattern) {
								UnlockPatternView unlockView = (UnlockPatternView) pages.get(lockPageIndex)
										.findViewById(R.id.password);
								unlockView.resetPending();
								unlockView.setPendingCamera(false);
								unlockView.setPendingNotification(false);
							}

							setViewAlpha(blurView, 0);

							// Auto unlock: arriving at the time page from another page moves on to
							// the lock page after 100 ms. The currentPage check stops repeat
							// selections from triggering it again.
							if (autoUnlock && position == 1 && currentPage != position) {
								handler.removeCallbacks(lockPageRunnable);
								handler.postDelayed(lockPageRunnable, 100);
							}
						}
					}
				}
				// currentPage is updated after the checks above, so they still see the previous
				// page.
				pageLocked = false;
				currentPage = position;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Runnable lockPageRunnable = new Runnable() {

		@Override
		public void run() {
			viewPager.setCurrentItem(lockPageIndex);
		}

	};

	/**
	 * Polls every callStateDelay while the screen is on, hiding the overlay during a call. It
	 * stops when the screen goes off or when detach nulls the field.
	 */
	private Runnable callStateRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 通话中隐藏锁屏
				if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
					if (unlockListener != null) {
						unlockListener.setVisibility(View.GONE);
					}
				} else {
					if (unlockListener != null) {
						unlockListener.setVisibility(View.VISIBLE);
					}
				}
				if (powerManager.isScreenOn() && callStateRunnable != null) {
					handler.postDelayed(callStateRunnable, callStateDelay);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private String[] objSmsColumns = new String[] { "_id", "date", "body", "person", "address", "read", "type",
			"thread_id" };
	private String[] objCalColumns = new String[] { "number", "type", "name", "date" };

	/**
	 * Renders notifications with view-holder reuse. getItem returns the position, not the item.
	 */
	final class NotificationAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public NotificationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return notifications.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the holder stored in the tag, so the findViewById lookups run once
		 * per row view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.msg_icon);
				holder.title = (TextView) convertView.findViewById(R.id.msg_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.msg_subTitle);
				holder.time = (TextView) convertView.findViewById(R.id.msg_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				NotificationItem item = notifications.get(position);
				holder.icon.setImageDrawable(item.icon);
				holder.title.setText(item.title);
				holder.subTitle.setText(item.text);
				holder.time.setText(item.time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		final class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView subTitle;
			public TextView time;
		}

		/**
		 * Changes the list only on the handler's thread, then refreshes the list and the banner.
		 * Insert appends; otherwise the first entry with the same key and id gets the new text,
		 * and an item with no match is dropped.
		 */
		public final void update(final NotificationItem item, final boolean insert) {
			handler.post(new Runnable() {
				public void run() {

					if (notifications != null) {
						if (insert) {
							notifications.add(item);
						} else {
							for (NotificationItem existing : notifications) {
								if (item.key.equals(existing.key) && item.id == existing.id) {
									existing.text = item.text;
									break;
								}
							}
						}
						notifyDataSetChanged();

						updateNotificationBanner();
					}
				}
			});
		}
	}

	@Override
	public final void onNotificationReceived(NotificationItem item) {
		// Chooses between insert and update from the first stored entry with the same key. A new
		// key inserts. The same key with different non-null text updates. The same key otherwise
		// changes nothing and only drops the incoming icon.
		try {
			NotificationItem itemUpdate = null;
			boolean insert = true;
			// 只比较第一条同 key 的通知
			for (NotificationItem existing : notifications) {
				if (item.key.equals(existing.key)) {
					insert = false;
					if (item.text != null && existing.text != null) {
						if (!item.text.equals(existing.text)) {
							itemUpdate = item;
						}
					}
					break;
				}
			}

			/* update */
			if (itemUpdate != null) {
				adapter.update(item, false);
			}
			/* insert */
			else if (insert) {
				adapter.update(item, true);
			} else {
				item.icon = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final class CollapseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);
		}
	}

	/**
	 * Selecting a notification in the list view takes the same path as clicking it.
	 */
	final class NotyItemSelectListener implements NotyListView.OnSelectListener {
		@Override
		public void onSelect(int position) {
			onNotificationChosen(position);
		}
	}

	/**
	 * Reads the title from "track", then "TRACK_NAME", then the Amazon key, and the first non-null
	 * one wins. Broadcasts with none of them leave the label unchanged, and the text is set
	 * through handler.
	 */
	final class MusicMetaReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			try {
				String track = null;
				
				if(intent.hasExtra("track")){
					track = intent.getStringExtra("track");
				}
				if(track == null && intent.hasExtra("TRACK_NAME")){
					track = intent.getStringExtra("TRACK_NAME");
				}
				if(track == null && intent.hasExtra("com.amazon.mp3.track")){
					track = intent.getStringExtra("com.amazon.mp3.track");
				}
				if(track != null) {
					final String name = track;
					handler.post(new Runnable() {
						@Override
						public void run() {
							musicNameView.setText(name);
						}
					});
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private MusicMetaReceiver musicReceiver = new MusicMetaReceiver();
	
}

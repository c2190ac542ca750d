/*
 * Plays a downloaded video full screen and lets the viewer switch to other downloaded items.
 * onCreate sets up system bars and insets, looks up the DownloadTask named by the intent, checks
 * that its file can still be reached, and builds one player that later switches in playEntity
 * reuse. Both paths build a MediaItem, with an English sidecar subtitle when loadSubtitles finds
 * one, and resume from the saved position. UI state goes through PlayViewModel to two
 * ComposeViews. onPause saves progress. onDestroy releases the player's parts and may launch an
 * interstitial, based on a play counter that countPlay keeps on MainActivity.
 */
package com.torrovia.video.play;

import playback.BatteryReceiver;
import playback.DelayedRunnable;
import playback.GestureListener;
import playback.PlayCallback;
import playback.PlayFactory;
import playback.PlayViewModel;
import playback.PlayerListener;
import playback.SaveProgressCoroutine;
import playback.TouchListener;

import insets.InsetsControllerApi26;
import insets.InsetsControllerApi30;
import insets.InsetsControllerApi35;

import compat.WindowControllerBase;

import softinput.KeyboardController;

import ads.InterstitialAd;

import adtasks.ShowInterstitialCoroutine;

import holders.MainHolder;
import holders.SpatializerWrapper;

import collect.SubtitleConfigs;

import immutable.ImmutableList;

import systembars.SystemBarStyleApplier;

import state.MutableLongState;
import state.SnapshotStates;

import events.PlaybackCallbackAction;

import mediaitem.ClippingProperties;
import mediaitem.LiveConfiguration;
import mediaitem.LiveConfigurationBuilder;
import mediaitem.LocalConfiguration;
import mediaitem.MediaItem;
import mediaitem.MediaLibraryInfo;
import mediaitem.MediaMetadata;
import mediaitem.MimeTypes;
import mediaitem.RequestMetadata;
import mediaitem.SubtitleConfiguration;

import clipping.ClippingConfigurationBuilder;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.Spatializer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.b_2;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.Q;
import androidx.media3.ui.PlayerView;

import com.google.android.gms.internal.ads.Lq;
import com.google.android.gms.internal.ads.aD;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrovia.video.MainActivity;
import com.torrovia.video.R;

import edgetoedge.EdgeToEdgeApi21;
import edgetoedge.EdgeToEdgeApi26;
import edgetoedge.EdgeToEdgeApi28;
import edgetoedge.EdgeToEdgeApi29;
import edgetoedge.EdgeToEdgeApi30;
import edgetoedge.EdgeToEdgeScrims;
import edgetoedge.SystemBarStyle;
import edgetoedge.SystemBarStyleDefaults;

import exoplayer.DefaultLoadControl;
import exoplayer.ExoPlayerImpl;
import exoplayer.ExoPlayerImplInternal;
import exoplayer.IndexedRunnable;
import exoplayer.PlaybackInfo;
import exoplayer.PlayerBuilder;
import exoplayer.SeekParameters;

import appcompat.AppCompatActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import functions.Function1;

import reflect.ClassReferences;

import entity.DownloadTask;

import viewmodel.ViewModelLazy;

import trackselection.DefaultTrackSelector;
import trackselection.SpatializerListener;
import trackselection.TrackSelectionParameters;
import trackselection.TrackSelectionParametersBuilder;

import repository.DownloadQueue;

import folders.DownloadFolder;

import mediautil.HandlerWrapper;
import mediautil.MediaChecks;
import mediautil.Util;

import composelambda.ComposableLambdaImpl;

import analytics.AnalyticsCollector;

import files.FileExtensions;

import text.StringExtensions;
import text.TextExtensions;

import strings.ResourceStrings;

import coroutines.Coroutines;
import coroutines.DispatcherProvider;

import upstream.BandwidthMeter;
import upstream.DefaultAllocator;
import upstream.DefaultBandwidthMeter;
import upstream.ListenerEntry;

import cues.CueGroup;

import runnables.IndexedTask;

import firebase.AnalyticsProvider;

/**
 * Runs with AppCompat and drives PlayerView plus Compose overlays from PlayViewModel; the player
 * and receiver are created in onCreate only after the entity lookup succeeds, so both can still be
 * null in later callbacks.
 */
public final class PlayActivity extends AppCompatActivity {
    public static final int NO_FLAGS = 0;
    public boolean controlsLocked;
    public float swipeStartY;
    public float swipeStartX;
    public long lastTapTime;
    public boolean isSwiping;
    /**
     * The item being played; playEntity replaces it, and the progress coroutines are handed the
     * value from before that replacement.
     */
    public DownloadTask downloadEntity;
    public PlayerView playerView;
    public ExoPlayerImpl player;
    public GestureDetector gestureDetector;
    public BatteryReceiver batteryReceiver;
    public DefaultTrackSelector trackSelector;
    /**
     * Set by loadSubtitles only when an index.srt or index.vtt file is found beside the video;
     * when it is non-null, playback uses the longer MediaItem construction with an attached
     * subtitle list.
     */
    public SubtitleConfiguration subtitleItem;
    public final ViewModelLazy viewModel;
    /**
     * Snapshot state seeded with 0 and updated to the id of each entity that starts playing.
     */
    public final MutableLongState currentEntityId;
    /**
     * Cancelled in onDestroy.
     */
    public final Timer timer;

    public PlayActivity() {
        PlayFactory factory = new PlayFactory(this, 0);
        // The view model is resolved lazily on the first getViewModel call, using PlayFactory
        // variants 1, 0 and 2, so no factory work happens during construction.
        this.viewModel = new ViewModelLazy(ClassReferences.a(PlayViewModel.class), new PlayFactory(this, 1), factory, new PlayFactory(this, 2));
        this.currentEntityId = SnapshotStates.J(0L);
        this.timer = new Timer();
    }

    /**
     * Each call goes through the lazy holder, so the same PlayViewModel instance is returned for
     * the activity.
     */
    public final PlayViewModel getViewModel() {
        return (PlayViewModel) this.viewModel.getValue();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same dark-mode function is applied to the same decor resources twice, so the status
        // and navigation bar flags always come out equal.
        Function1 detectDarkMode = SystemBarStyleDefaults.H;
        SystemBarStyle statusBarStyle = new SystemBarStyle(0, 0, detectDarkMode);
        SystemBarStyle navigationBarStyle = new SystemBarStyle(EdgeToEdgeScrims.a, EdgeToEdgeScrims.b, detectDarkMode);
        View decorView = getWindow().getDecorView();
        boolean statusBarDark = (Boolean) detectDarkMode.c(decorView.getResources());
        boolean navigationBarDark = (Boolean) detectDarkMode.c(decorView.getResources());
        SystemBarStyleApplier edgeToEdge;
        // Picks the newest edge-to-edge implementation the running SDK allows, falling back step
        // by step to the API 21 variant.
        if (Build.VERSION.SDK_INT >= 30) {
            edgeToEdge = new EdgeToEdgeApi30();
        } else if (Build.VERSION.SDK_INT >= 29) {
            edgeToEdge = new EdgeToEdgeApi29();
        } else if (Build.VERSION.SDK_INT >= 28) {
            edgeToEdge = new EdgeToEdgeApi28();
        } else if (Build.VERSION.SDK_INT >= 26) {
            edgeToEdge = new EdgeToEdgeApi26();
        } else {
            edgeToEdge = new EdgeToEdgeApi21();
        }
        Window window = getWindow();
        edgeToEdge.R(statusBarStyle, navigationBarStyle, window, decorView, statusBarDark, navigationBarDark);
        edgeToEdge.j(getWindow());
        setContentView(R.layout.activity_play2);
        Window contentWindow = getWindow();
        KeyboardController keyboardController = new KeyboardController(getWindow().getDecorView());
        WindowControllerBase insetsController;
        // Below API 26 the Api30 controller class is still used, but it is given flag 0 like the
        // API 26 branch, where the two newer branches pass 1.
        if (Build.VERSION.SDK_INT >= 35) {
            insetsController = new InsetsControllerApi35(contentWindow, keyboardController, 1);
        } else if (Build.VERSION.SDK_INT >= 30) {
            insetsController = new InsetsControllerApi30(contentWindow, keyboardController, 1);
        } else if (Build.VERSION.SDK_INT >= 26) {
            insetsController = new InsetsControllerApi26(contentWindow, keyboardController, 0);
        } else {
            insetsController = new InsetsControllerApi30(contentWindow, keyboardController, 0);
        }
        insetsController.W();
        insetsController.r0();
        // 0 is both the default for a missing extra and the rejected value, so an intent without
        // the id closes the screen right away.
        long entityId = getIntent().getLongExtra("download_entity_id", 0L);
        if (entityId == 0L) {
            finish();
            return;
        }
        // The entity must already be present in the in-memory DownloadQueue map; a stale id
        // finishes the activity before any receiver or player is created.
        DownloadTask entity = (DownloadTask) DownloadQueue.tasks.get(entityId);
        if (entity == null) {
            finish();
            return;
        }
        this.downloadEntity = entity;
        this.currentEntityId.h(entity.id);
        this.downloadEntity.markPlayed();
        PlayViewModel playViewModel = getViewModel();
        // The folder may be null when folderId has no entry in DownloadQueue.folders.
        playViewModel.folder = (DownloadFolder) DownloadQueue.folders.get(this.downloadEntity.folderId);
        this.batteryReceiver = new BatteryReceiver(0, new PlayCallback(this, 0));
        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        // Registered before the player exists; onDestroy unregisters it only when player is
        // non-null.
        registerReceiver(this.batteryReceiver, intentFilter);
        PlayViewModel orientationViewModel = getViewModel();
        // Configuration.ORIENTATION_PORTRAIT is 1, so any other orientation, including undefined,
        // counts as landscape.
        Boolean portrait = getResources().getConfiguration().orientation == 1;
        orientationViewModel.isPortrait.setValue(portrait);
        this.playerView = (PlayerView) findViewById(R.id.player_view);
        ComposeView composeView = (ComposeView) findViewById(R.id.compose_view);
        // Must run before the player is built, because the MediaItem branch below depends on
        // subtitleItem.
        loadSubtitles();
        this.playerView.setControllerHideOnTouch(false);
        this.playerView.setControllerShowTimeoutMs(3000);
        this.playerView.setControllerAutoShow(false);
        this.playerView.setControllerAnimationEnabled(false);
        // Each failure below shows a toast, calls finish and breaks out of this block; only player
        // creation is skipped, and the Compose content, gesture and analytics setup after the
        // block still run with player left null.
        playerSetup:
        {
            Uri uri;
            // Items that are not local files are played through their content URI, which has to be
            // opened to prove access; local files only need getVideoFile to return a File.
            if (!this.downloadEntity.isLocalFile()) {
                String contentUri = this.downloadEntity.contentUri;
                if (contentUri == null) {
                    showFileMissingToast(this);
                    finish();
                    break playerSetup;
                }
                uri = Uri.parse(contentUri);
                if (uri == null) {
                    showFileMissingToast(this);
                    finish();
                    break playerSetup;
                }
                // Read the start of the content URI to make sure the file is still reachable
                try {
                    InputStream stream = getContentResolver().openInputStream(uri);
                    if (stream != null) {
                        try {
                            // Reading a single 1024-byte chunk is enough to trigger a permission
                            // or missing-file exception, which the outer catch turns into the
                            // missing-file toast.
                            stream.read(new byte[1024]);
                        } catch (Throwable th) {
                            // On a read failure the stream is passed along with the throwable
                            // before rethrowing, and on success with null, so it is handled on
                            // both paths before the outer catch sees anything.
                            b_2.g(stream, th);
                            throw th;
                        }
                        b_2.g(stream, null);
                    }
                } catch (Exception e) {
                    showFileMissingToast(this);
                    finish();
                    break playerSetup;
                }
            } else {
                File file = this.downloadEntity.getVideoFile();
                if (file == null) {
                    showFileMissingToast(this);
                    finish();
                    break playerSetup;
                }
                uri = Uri.fromFile(file);
            }
            DefaultLoadControl.a(1000, 0, "bufferForPlaybackMs", "0");
            DefaultLoadControl.a(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            DefaultLoadControl.a(50000, 1000, "minBufferMs", "bufferForPlaybackMs");
            DefaultLoadControl.a(50000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            DefaultLoadControl.a(50000, 50000, "maxBufferMs", "minBufferMs");
            DefaultLoadControl.a(0, 0, "backBufferDurationMs", "0");
            DefaultAllocator allocator = new DefaultAllocator();
            // Load control is built from a fresh allocator and passed 1000 and true; the six calls
            // above use the buffer values 1000, 5000, 50000 and 0 paired with the named settings.
            DefaultLoadControl loadControl = new DefaultLoadControl(allocator, 1000, true);
            this.trackSelector = new DefaultTrackSelector(this);
            PlayerBuilder playerBuilder = new PlayerBuilder(this);
            // Each builder field is assigned only after checking that u is still false; setting u
            // to true at the end marks the builder as used before the player is constructed from
            // it.
            MediaChecks.i(!playerBuilder.u);
            playerBuilder.e = new IndexedRunnable(1, this.trackSelector);
            MediaChecks.i(!playerBuilder.u);
            playerBuilder.f = new IndexedRunnable(0, loadControl);
            MediaChecks.i(!playerBuilder.u);
            playerBuilder.u = true;
            this.player = new ExoPlayerImpl(playerBuilder);
            this.playerView.setPlayer(this.player);
            MediaItem mediaItem;
            // Without a sidecar subtitle the URI alone makes the item; otherwise the item is
            // assembled by hand so the subtitle list can go into its LocalConfiguration.
            if (this.subtitleItem == null) {
                mediaItem = MediaItem.a(uri);
            } else {
                ExoPlayerImpl subtitlePlayer = this.player;
                TrackSelectionParameters parameters = subtitlePlayer.Y();
                TrackSelectionParametersBuilder parametersBuilder = new TrackSelectionParametersBuilder(parameters);
                parametersBuilder.f();
                // The preferred language list {"en"} matches the language that loadSubtitles sets
                // on the subtitle configuration.
                parametersBuilder.c(new String[]{"en"});
                subtitlePlayer.l0(new TrackSelectionParameters(parametersBuilder));
                ClippingConfigurationBuilder clippingBuilder = new ClippingConfigurationBuilder();
                List streamKeys = Collections.emptyList();
                LiveConfigurationBuilder liveBuilder = new LiveConfigurationBuilder();
                RequestMetadata requestMetadata = RequestMetadata.a;
                ImmutableList subtitles = ImmutableList.v(SubtitleConfigs.R(this.subtitleItem));
                LocalConfiguration localConfiguration;
                if (uri != null) {
                    localConfiguration = new LocalConfiguration(uri, null, null, streamKeys, subtitles, -9223372036854775807L);
                } else {
                    localConfiguration = null;
                }
                mediaItem = new MediaItem("", new ClippingProperties(clippingBuilder), localConfiguration, new LiveConfiguration(liveBuilder), MediaMetadata.B, requestMetadata);
            }
            this.player.z(mediaItem);
            ExoPlayerImpl seekPlayer = this.player;
            SeekParameters seekParameters = SeekParameters.c;
            seekPlayer.r0();
            if (seekParameters == null) {
                seekParameters = SeekParameters.d;
            }
            // The new seek parameters are stored and sent to the internal player as message 5 only
            // when they differ from the current ones, so repeated setup does not queue redundant
            // messages.
            if (!seekPlayer.q0.equals(seekParameters)) {
                seekPlayer.q0 = seekParameters;
                seekPlayer.Q.O.a(5, seekParameters).b();
            }
            // Resume from the saved position unless playback was within five seconds of the end
            long duration = this.downloadEntity.duration;
            // Treats duration as seconds and playPosition as milliseconds. With duration 120 and
            // position 60000, 120000 - 60000 = 55000 > 5000, so v is called with 59000, one second
            // before the saved point. With position 118000 only 2000 remains, so no seek is made
            // and playback starts from the beginning.
            long msPerSecond = 1000;
            long position = this.downloadEntity.playPosition;
            if (duration * msPerSecond - position > 5000L) {
                this.player.v(position - msPerSecond, 5);
            }
            this.player.d0();
            this.player.i0(true);
            // Every successful player setup adds one to the shared play count that onDestroy
            // checks.
            countPlay();
            // Attached after the media item and first calls, so the listener does not see those
            // setup steps.
            this.player.R.a(new PlayerListener(this));
        }
        composeView.setContent(new ComposableLambdaImpl(-1633604722, new PlayCallback(this, 2), true));
        ComposeView controllerView = (ComposeView) findViewById(R.id.compose_controller);
        controllerView.setContent(new ComposableLambdaImpl(-910027968, new PlayCallback(this, 4), true));
        this.gestureDetector = new GestureDetector(this, new GestureListener(this));
        findViewById(R.id.play_root).setOnTouchListener(new TouchListener(0, this));
        // Runs a DelayedRunnable against this activity half a second after the view is laid out.
        this.playerView.postDelayed(new DelayedRunnable(this, 0), 500L);
        FirebaseAnalytics analytics = AnalyticsProvider.a();
        Bundle eventParams = new Bundle();
        SharedPreferences sharedPreferences = WindowControllerBase.f()
                .getSharedPreferences("pref_private_video_downloader", 0);
        // Logs the stored verification method, or null when the preference was never written.
        eventParams.putString("dev_lock_method", sharedPreferences.getString("setting_verify_method", null));
        analytics.a("dev_play_video", eventParams);
        // Seeds the dp sizes once; onConfigurationChanged refreshes them on rotation.
        updateScreenSize();
    }

    /**
     * Schedules the controller to hide 2500 ms from now as a wall-clock deadline stored in the
     * view model, so every new interaction pushes the deadline forward.
     */
    public final void resetHideTimer() {
        getViewModel().setHideControllerAt(System.currentTimeMillis() + 2500);
    }

    public final void togglePlayPause() {
        ExoPlayerImpl player = this.player;
        // Pauses only when W() is 3, V() is true and M0.n is 0 after the r0 call; in every other
        // state, including a buffering or ended player, the toggle starts playback and shows the
        // pause icon.
        if (player.W() == 3 && player.V()) {
            player.r0();
            if (player.M0.n == 0) {
                this.player.i0(false);
                getViewModel().playIcon.h(R.drawable.play_circle_24dp_ffffff);
                // The icon and isPaused are updated together so the Compose controller never shows
                // a play icon while the flag says playing, or the reverse.
                getViewModel().isPaused.setValue(Boolean.TRUE);
                return;
            }
        }
        this.player.i0(true);
        getViewModel().isPaused.setValue(Boolean.FALSE);
        getViewModel().playIcon.h(R.drawable.pause_circle_24dp_ffffff);
    }

    /**
     * Pixels come from the activity's display metrics but density from the system metrics. For
     * example, 1080 x 2400 px at density 2.75 gives about 392.7 x 872.7 dp.
     */
    public final void updateScreenSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        PlayViewModel widthViewModel = getViewModel();
        widthViewModel.screenWidthDp.h(widthPixels / Resources.getSystem().getDisplayMetrics().density);
        PlayViewModel heightViewModel = getViewModel();
        heightViewModel.screenHeightDp.h(heightPixels / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Resets the subtitle state first, so switching entities never carries over the previous
     * video's subtitle.
     */
    public final void loadSubtitles() {
        this.subtitleItem = null;
        getViewModel().hasSubtitles.setValue(Boolean.FALSE);
        File videoFile = this.downloadEntity.getVideoFile();
        if (videoFile != null) {
            String absolutePath = videoFile.getAbsolutePath();
            // HLS playlists may carry their own subtitle tracks
            if (StringExtensions.V(absolutePath, "master.m3u8", false) && TextExtensions.e0(FileExtensions.j0(videoFile), "TYPE=SUBTITLES", false)) {
                getViewModel().hasSubtitles.setValue(Boolean.TRUE);
            }
        }
        if (!((Boolean) getViewModel().hasSubtitles.getValue())) {
            // index.srt wins when both files exist; index.vtt is only checked when no .srt is
            // present.
            File subtitleFile = FileExtensions.k0(this.downloadEntity.getDirectory(), "index.srt");
            if (!subtitleFile.exists()) {
                subtitleFile = FileExtensions.k0(this.downloadEntity.getDirectory(), "index.vtt");
            }
            if (subtitleFile.exists()) {
                String name = subtitleFile.getName();
                // The MIME type follows the chosen file's name: a .vtt match gives text/vtt and
                // anything else gives SubRip.
                String mimeType = StringExtensions.V(name, ".vtt", false) ? "text/vtt" : "application/x-subrip";
                Uri uri = Uri.fromFile(subtitleFile);
                Lq subtitleBuilder = new Lq(15, false);
                subtitleBuilder.H = uri;
                subtitleBuilder.I = MimeTypes.o(mimeType);
                subtitleBuilder.J = "en";
                this.subtitleItem = new SubtitleConfiguration(subtitleBuilder);
                getViewModel().hasSubtitles.setValue(Boolean.TRUE);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlayViewModel vm = getViewModel();
        Boolean portrait = newConfig.orientation == 1;
        vm.isPortrait.setValue(portrait);
        updateScreenSize();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ExoPlayerImpl player = this.player;
        if (player != null) {
            StringBuilder message = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(player))).append(" [AndroidXMedia3/1.5.1] [")
                    .append(Util.e).append("] [");
            String registeredModules;
            synchronized (MediaLibraryInfo.class) {
                registeredModules = MediaLibraryInfo.b;
            }
            MediaChecks.r("ExoPlayerImpl", message.append(registeredModules).append("]").toString());
            player.r0();
            player.g0.k();
            aD audioFocus = player.h0;
            audioFocus.e = null;
            audioFocus.a();
            audioFocus.b(0);
            ExoPlayerImplInternal internalPlayer = player.Q;
            boolean released;
            // Under the internal player's lock, the release message is sent and awaited only while
            // j0 is false and the playback thread is alive. A dead thread or an earlier release
            // counts as already released, so no message is posted to a thread that cannot handle
            // it.
            synchronized (internalPlayer) {
                if (!internalPlayer.j0 && internalPlayer.Q.getThread().isAlive()) {
                    internalPlayer.O.e(7);
                    internalPlayer.n0(new IndexedRunnable(2, internalPlayer), internalPlayer.c0);
                    released = internalPlayer.j0;
                } else {
                    released = true;
                }
            }
            // A release that did not complete within the wait is reported to listeners as event 10
            // before they are cleared.
            if (!released) {
                player.R.e(10, new PlaybackCallbackAction(11));
            }
            player.R.d();
            player.O.a.removeCallbacksAndMessages(null);
            BandwidthMeter bandwidthMeter = player.Z;
            AnalyticsCollector collector = player.X;
            CopyOnWriteArrayList<ListenerEntry> listeners = (CopyOnWriteArrayList<ListenerEntry>) ((DefaultBandwidthMeter) bandwidthMeter).b.G;
            // CopyOnWriteArrayList iterates over a snapshot, so removing matching entries inside
            // the loop does not throw; each removed entry is also flagged through c so pending
            // callbacks to it can be skipped.
            for (ListenerEntry entry : listeners) {
                if (entry.b == collector) {
                    entry.c = true;
                    listeners.remove(entry);
                }
            }
            PlaybackInfo playbackInfo = player.M0;
            // The state is first copied when p is set, then moved to state 1 and rebuilt from its
            // own b, with q taken from s and r zeroed, so the final PlaybackInfo has no buffered
            // position left.
            if (playbackInfo.p) {
                player.M0 = playbackInfo.a();
            }
            PlaybackInfo idleInfo = player.M0.g(1);
            player.M0 = idleInfo;
            PlaybackInfo resetInfo = idleInfo.b(idleInfo.b);
            player.M0 = resetInfo;
            resetInfo.q = resetInfo.s;
            player.M0.r = 0L;
            AnalyticsCollector analyticsCollector = player.X;
            HandlerWrapper handler = analyticsCollector.N;
            MediaChecks.j(handler);
            handler.c(new IndexedTask(21, analyticsCollector));
            DefaultTrackSelector selector = (DefaultTrackSelector) player.N;
            // Spatializer cleanup happens under the selector's lock and only when Util.a is at
            // least 32; the listener and handler are removed and nulled together, so a second
            // release skips the block.
            synchronized (selector.c) {
                if (Util.a >= 32) {
                    SpatializerWrapper spatializer = selector.h;
                    if (spatializer != null) {
                        SpatializerListener listener = (SpatializerListener) spatializer.K;
                        if (listener != null && spatializer.J != null) {
                            ((Spatializer) spatializer.I).removeOnSpatializerStateChangedListener(listener);
                            ((Handler) spatializer.J).removeCallbacksAndMessages(null);
                            spatializer.J = null;
                            spatializer.K = null;
                        }
                    }
                }
            }
            selector.a = null;
            selector.b = null;
            player.f0();
            Surface surface = player.w0;
            // The surface is released and the field cleared, so the surface is never released
            // twice.
            if (surface != null) {
                surface.release();
                player.w0 = null;
            }
            player.G0 = CueGroup.b;
        }
        this.timer.cancel();
        // player is non-null only when onCreate got past registering the receiver, so this check
        // avoids unregistering a receiver that was never registered.
        if (this.player != null) {
            unregisterReceiver(this.batteryReceiver);
        }
        InterstitialAd admobInterstitial = MainHolder.mainActivity.admobInterstitial;
        // Show an interstitial once enough videos have been played
        if (admobInterstitial.playCount >= 6) {
            Coroutines.u(Coroutines.b(), null, null, new ShowInterstitialCoroutine(admobInterstitial, null), 3);
        }
    }

    @Override
    public final void onPause() {
        // Progress is saved before the player is paused, using the current entity, on a
        // lifecycle-bound scope.
        Coroutines.u(Q.h(this), DispatcherProvider.b, null, new SaveProgressCoroutine(this.downloadEntity, this, null), 2);
        super.onPause();
        // A GLSurfaceView rendering the video must be paused and resumed along with the activity;
        // other view types need no call.
        View view = this.playerView.J;
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).onPause();
        }
        this.player.i0(false);
    }

    @Override
    public final void onResume() {
        // Mirrors onPause: the GL view is resumed before true is passed to i0.
        super.onResume();
        View view = this.playerView.J;
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).onResume();
        }
        this.player.i0(true);
    }

    /**
     * Switches to another downloaded item in the same player. The current item's progress is saved
     * first, so the coroutine captures the old entity before the field is reassigned. Unlike
     * onCreate, only local files are accepted; a null file finishes the activity.
     */
    public final void playEntity(DownloadTask d, Long resumePosition) {
        Coroutines.u(Q.h(this), DispatcherProvider.b, null, new SaveProgressCoroutine(this.downloadEntity, this, null), 2);
        this.downloadEntity = d;
        this.currentEntityId.h(d.id);
        this.downloadEntity.markPlayed();
        // Recomputed for the new entity so subtitleItem decides which MediaItem form is built
        // below.
        loadSubtitles();
        File file = this.downloadEntity.getVideoFile();
        if (file == null) {
            finish();
            return;
        }
        Uri uri = Uri.fromFile(file);
        MediaItem mediaItem;
        if (this.subtitleItem == null) {
            mediaItem = MediaItem.a(uri);
        } else {
            ExoPlayerImpl subtitlePlayer = this.player;
            TrackSelectionParameters parameters = subtitlePlayer.Y();
            TrackSelectionParametersBuilder parametersBuilder = new TrackSelectionParametersBuilder(parameters);
            parametersBuilder.f();
            parametersBuilder.c(new String[]{"en"});
            subtitlePlayer.l0(new TrackSelectionParameters(parametersBuilder));
            ClippingConfigurationBuilder clippingBuilder = new ClippingConfigurationBuilder();
            List streamKeys = Collections.emptyList();
            LiveConfigurationBuilder liveBuilder = new LiveConfigurationBuilder();
            RequestMetadata requestMetadata = RequestMetadata.a;
            ImmutableList subtitles = ImmutableList.v(SubtitleConfigs.R(this.subtitleItem));
            LocalConfiguration localConfiguration = uri != null ? new LocalConfiguration(uri, null, null, streamKeys, subtitles, -9223372036854775807L) : null;
            mediaItem = new MediaItem("", new ClippingProperties(clippingBuilder), localConfiguration, new LiveConfiguration(liveBuilder), MediaMetadata.B, requestMetadata);
        }
        this.player.z(mediaItem);
        this.player.d0();
        this.player.i0(true);
        countPlay();
        // An explicit resumePosition is passed to v unchanged; without one, the same rule as in
        // onCreate applies, so a saved position within five seconds of the end starts from the
        // beginning.
        if (resumePosition != null) {
            this.player.v(resumePosition, 5);
        } else {
            long duration = this.downloadEntity.duration;
            long msPerSecond = 1000;
            long position = this.downloadEntity.playPosition;
            if (duration * msPerSecond - position > 5000L) {
                this.player.v(position - msPerSecond, 5);
            }
        }
    }

    /**
     * Static so it can be called with the activity from the failure paths in onCreate; the text
     * comes from the file_is_missing resource.
     */
    public static final void showFileMissingToast(PlayActivity activity) {
        Toast.makeText(activity, ResourceStrings.getString(R.string.file_is_missing), 0).show();
    }

    /**
     * Increments a counter kept on the shared MainActivity's interstitial holder, so plays across
     * several PlayActivity instances add up toward the threshold in onDestroy.
     */
    public static void countPlay() {
        InterstitialAd admobInterstitial = MainHolder.mainActivity.admobInterstitial;
        admobInterstitial.playCount++;
    }
}

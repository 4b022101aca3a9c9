/*
 * Shows one live wallpaper video, downloading it into the app's files directory when it is not
 * there yet, and lets the user apply it as the live wallpaper or as the charging screen. onCreate
 * binds the views and derives the local file from the intent's photo, then replaces that photo
 * with its database record; onResume either plays the file or starts the download, which plays the
 * file once it completes. Both apply actions need the file to exist and send locked photos through
 * an unlock dialog that spends 5 coins or opens the premium screen. The mute flag in
 * MuteStatusFileStore drives both the preview volume and VideoLiveWallpaperService.
 */
package com.gallavel.anime.widget.view.activity.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.livewallpaper.LiveCopyToCacheTask;
import com.gallavel.anime.widget.core.livewallpaper.VideoLiveWallpaperService;
import com.gallavel.anime.widget.core.model.Photo;
import com.gallavel.anime.widget.protect.Protector;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.MuteStatusFileStore;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.view.activity.charging.ChargingScreen;
import com.gallavel.anime.widget.view.activity.premium.PremiumActivity;
import com.gallavel.anime.widget.view.dialog.CustomProgressDialog;
import com.gallavel.anime.widget.view.dialog.UnlockChargingScreenDialog;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.listener.PopupAdsListener;
import com.ramijemli.percentagechartview.PercentageChartView;
import com.ramijemli.percentagechartview.callback.AdaptiveColorProvider;

import java.io.File;

public class ShowLiveWallpaperActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    /**
     * Player handed over by the VideoView once a video is prepared; it stays null until then, so
     * setVolume and onPause check it before use.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Starts as the intent's photo and is then replaced in onCreate by the database record with
     * the same thumbnail; every lock check reads this record.
     */
    private Photo mPhoto;
    ImageView btnAudio;
    ImageView btnPremium;
    ImageView imageView;
    VideoView videoView;
    PercentageChartView prgBar;
    FloatingActionButton fabApply;
    FloatingActionButton fabWallpaper;
    TextView tvCoin;
    private Context mContext;
    /**
     * Local copy of the video under filesDir/lives; whether it exists decides between playing and
     * downloading in onResume and whether either apply button does anything.
     */
    private File mSavePhoto;
    /**
     * Persisted mute flag, read by setVolume and onResume and flipped by onBtnAudioClick.
     */
    private MuteStatusFileStore mMuteStore;
    private CustomProgressDialog mProgressDialog;

    /**
     * Sets the video as live wallpaper. A locked photo goes through the unlock dialog first. The
     * file is copied by LiveCopyToCacheTask, and the wallpaper is set 2000 ms after the copy
     * reports success; a failed copy closes the waiting dialog with a message.
     */
    public void onBtnSetWallpaperClick() {
        if (mSavePhoto != null && mSavePhoto.exists()) {
            // A lock value of 1 means locked; any other value skips the dialog and goes straight
            // to copying.
            if (mPhoto.getLock() == 1) {
                new UnlockChargingScreenDialog(new UnlockChargingScreenDialog.Listener() {
                    @Override
                    public void OnPremium() {
                        // The premium route only opens PremiumActivity; it does not set the
                        // wallpaper, so the user must tap again afterwards.
                        Intent it = new Intent(mContext, PremiumActivity.class);
                        startActivity(it);
                    }

                    @Override
                    public void OnUnlockByCoin() {
                        // Unlocking costs exactly 5 coins: with 4 coins the toast is shown and
                        // nothing changes, with 5 coins the balance drops to 0 and the photo is
                        // unlocked.
                        if (SharedPreferenceUtil.getInstance().getCoins() < 5) {
                            Toast.makeText(mContext, getString(R.string.not_enough_coin), Toast.LENGTH_SHORT).show();
                        } else {
                            // The lock is cleared and saved before coins are taken, and
                            // refreshPremiumAndCoinView runs after both, so it reads the new
                            // balance and the cleared lock and hides the premium badge.
                            mPhoto.setLock(0);
                            DBHelper.getInstance().updatePhoto(mPhoto);
                            SharedPreferenceUtil.getInstance().minusCoins(5);
                            refreshPremiumAndCoinView();
                            Toast.makeText(mContext, getString(R.string.wall_unlocked), Toast.LENGTH_SHORT).show();
                            // After a coin unlock the wallpaper is applied at once, following the
                            // same copy path as an unlocked photo.
                            showProgressDialog();
                            new LiveCopyToCacheTask(ShowLiveWallpaperActivity.this, new LiveCopyToCacheTask.CopyToCacheListener() {
                                @Override
                                public void OnCopySuccessful() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                            LogDebug.d(TAG, "OnCopySuccessful");
                                            VideoLiveWallpaperService.setToWallPaper(mContext);
                                        }
                                    }, 2000);
                                }

                                @Override
                                public void OnCopyFail() {
                                    hideProgressDialog();
                                    Toast.makeText(mContext, getString(R.string.toast_error_set_wallpaper), Toast.LENGTH_SHORT).show();
                                }
                            }).execute(mSavePhoto);
                        }
                    }
                }).show(getSupportFragmentManager(), "unlock_charging_screen");
            } else {
                // The progress dialog stays up from the start of the copy until the delayed
                // success task or the failure callback hides it.
                showProgressDialog();
                new LiveCopyToCacheTask(this, new LiveCopyToCacheTask.CopyToCacheListener() {
                    @Override
                    public void OnCopySuccessful() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                LogDebug.d(TAG, "OnCopySuccessful");
                                VideoLiveWallpaperService.setToWallPaper(mContext);
                            }
                        }, 2000);
                    }

                    @Override
                    public void OnCopyFail() {
                        hideProgressDialog();
                        Toast.makeText(mContext, getString(R.string.toast_error_set_wallpaper), Toast.LENGTH_SHORT).show();
                    }
                }).execute(mSavePhoto);
            }
        } else {
            Toast.makeText(this, getString(R.string.wait_for_loading), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips the stored mute flag, updates the icon, applies the new volume to the preview player
     * and passes the same choice to the wallpaper service, so preview and wallpaper stay in step.
     */
    public void onBtnAudioClick() {
        if (mMuteStore.getMute()) {
            btnAudio.setImageResource(R.drawable.ic_feature_audio);
            mMuteStore.setMute(false);
            // setVolume reads the flag just written, so setMute must come before it.
            setVolume();
            VideoLiveWallpaperService.unmuteMusic(this);
        } else {
            btnAudio.setImageResource(R.drawable.ic_feature_mute);
            mMuteStore.setMute(true);
            setVolume();
            VideoLiveWallpaperService.muteMusic(this);
        }
        LogDebug.d(TAG, "Mute_: "+mMuteStore.getMute());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDebug.d(TAG, "onCreate()");
        setContentView(R.layout.activity_show_live_wallpaper);
        mContext = this;
        // A popup ad is requested on every creation; both callbacks are empty, so setup goes on
        // without waiting for the ad.
        AdsManager.getInstance().showPopup(this, new PopupAdsListener() {
            @Override
            public void OnClose() {

            }

            @Override
            public void OnShowFail() {

            }
        });
        btnAudio = findViewById(R.id.img_audio);
        btnPremium = findViewById(R.id.img_premium);
        videoView = findViewById(R.id.video_view);
        imageView = findViewById(R.id.imageView);
        prgBar = findViewById(R.id.prgBar);
        fabApply = findViewById(R.id.action_apply);
        fabWallpaper = findViewById(R.id.action_wallpaper);
        tvCoin = findViewById(R.id.tv_coin);
        mMuteStore = new MuteStatusFileStore(this);
        mProgressDialog = new CustomProgressDialog();

        findViewById(R.id.btn_tool_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Sets this video as the charging screen: its absolute path is stored under
        // PREF_ACTIVE_CHARGING_SCREEN and ChargingScreen is opened in preview mode.
        fabApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSavePhoto != null && mSavePhoto.exists()) {
                    if (mPhoto.getLock() == 1) {
                        new UnlockChargingScreenDialog(new UnlockChargingScreenDialog.Listener() {
                            @Override
                            public void OnPremium() {
                                Intent it = new Intent(mContext, PremiumActivity.class);
                                startActivity(it);
                            }

                            @Override
                            public void OnUnlockByCoin() {
                                // Same 5-coin rule as the wallpaper unlock; on success the photo
                                // is also stored as the charging screen and the preview is opened
                                // right away.
                                if (SharedPreferenceUtil.getInstance().getCoins() < 5) {
                                    Toast.makeText(mContext, getString(R.string.not_enough_coin), Toast.LENGTH_SHORT).show();
                                } else {
                                    mPhoto.setLock(0);
                                    DBHelper.getInstance().updatePhoto(mPhoto);
                                    SharedPreferenceUtil.getInstance().minusCoins(5);
                                    refreshPremiumAndCoinView();
                                    Toast.makeText(mContext, getString(R.string.wall_unlocked), Toast.LENGTH_SHORT).show();
                                    SharedPreferenceUtil.getInstance().putString(Constants.PREF_ACTIVE_CHARGING_SCREEN, mSavePhoto.getAbsolutePath());
                                    Intent it = new Intent(mContext, ChargingScreen.class);
                                    it.putExtra(Constants.INTENT_EXTRA_PREVIEW, true);
                                    startActivity(it);
                                }
                            }
                        }).show(getSupportFragmentManager(), "unlock_charging_screen");
                    } else {
                        SharedPreferenceUtil.getInstance().putString(Constants.PREF_ACTIVE_CHARGING_SCREEN, mSavePhoto.getAbsolutePath());
                        Intent it = new Intent(mContext, ChargingScreen.class);
                        it.putExtra(Constants.INTENT_EXTRA_PREVIEW, true);
                        startActivity(it);
                    }
                } else {
                    // Reached while the download is still running or has not produced the file
                    // yet.
                    Toast.makeText(mContext, getString(R.string.wait_for_loading), Toast.LENGTH_SHORT).show();
                }
            }
        });

        fabWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnSetWallpaperClick();
            }
        });

        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnAudioClick();
            }
        });

        mPhoto = getIntent().getParcelableExtra(Constants.INTENT_EXTRA_PHOTO);
        // The extension is taken from the last dot, dot included, so a path ending in clip.mp4
        // gives .mp4; the path must contain a dot for substring to accept the index.
        String photoExtension = mPhoto.getPath().substring(mPhoto.getPath().lastIndexOf("."));
        // The file name comes from Protector.getBase36 of the remote path plus that extension, so
        // the same path always maps to the same local file and a finished download is reused on
        // later visits.
        String fileName = Protector.getBase36(mPhoto.getPath()) + photoExtension;

        mSavePhoto = new File(getFilesDir() + "/lives/" + fileName);

        // This lookup must come after the file name is built, because the name uses the intent
        // photo's path; the database record is then the one whose lock state all later checks use.
        mPhoto = DBHelper.getInstance().getPhotoByThumb(mPhoto.getThumbnail());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogDebug.d(TAG, "onResume()");

        // Also runs on every resume, so the coin count and badge reflect unlocks or purchases made
        // in other screens.
        refreshPremiumAndCoinView();
        if (mPhoto.getLock() == 1) {
            btnPremium.setVisibility(View.VISIBLE);
        } else {
            btnPremium.setVisibility(View.GONE);
        }
        if (SharedPreferenceUtil.getInstance().isPermium()) {
            findViewById(R.id.row_coin).setVisibility(View.GONE);
        }
        setupColorProvider();

        // The icon is chosen from the stored flag; setVolume only has an effect once a player has
        // been prepared.
        boolean mute = mMuteStore.getMute();
        LogDebug.d(TAG, "Mute_: "+mute);
        if (mute) {
            btnAudio.setImageResource(R.drawable.ic_feature_mute);
            setVolume();
        } else {
            btnAudio.setImageResource(R.drawable.ic_feature_audio);
            setVolume();
        }

        if (mSavePhoto.exists()) {
            LogDebug.i(TAG, "photo_exist");
            imageView.setVisibility(View.GONE);
            prgBar.setVisibility(View.GONE);
            videoView.setVideoPath(mSavePhoto.getAbsolutePath());
            videoView.requestFocus();
            // On completion looping is switched on and playback restarted, so the first end of the
            // clip starts an endless loop.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.setLooping(true);
                    mp.start();
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mMediaPlayer = mediaPlayer;
                    setVolume();
                    // Matches the video's shape to the view's: with a 1080x1920 video (0.5625) in
                    // a 1080x2160 view (0.5), scale is 1.125 and the view is stretched
                    // horizontally by 1.125; with a 0.5 video in a 0.5625 view, scale is about
                    // 0.889 and the height is stretched by 1.125 instead.
                    float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
                    float screenProportion = (float) videoView.getWidth() / (float) videoView.getHeight();
                    float scale = videoProportion / screenProportion;
                    if (scale >= 1f) {
                        videoView.setScaleX(scale);
                    } else {
                        videoView.setScaleY(1f / scale);
                    }
                }
            });
            videoView.start();
        } else {
            LogDebug.i(TAG, "download_photo " + mPhoto.getThumbnail());
            // While the video downloads, the thumbnail is shown in its place.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            Glide.with(this).asBitmap().load(mPhoto.getThumbnail()).apply(options).into(imageView);

            LogDebug.i(TAG, "local_: " + getFilesDir() + "/lives");
            LogDebug.i(TAG, "hash_: " + mPhoto.getPath() + " " + mSavePhoto.getName());
            // Downloads the remote video straight to the mSavePhoto name in filesDir/lives, so the
            // next resume finds the file and plays it without downloading.
            PRDownloader.download(mPhoto.getPath(), getFilesDir() + "/lives", mSavePhoto.getName()).build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            LogDebug.i(TAG, "onStartOrResume");
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {
                            LogDebug.i(TAG, "setOnPauseListener");
                        }
                    }).setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    LogDebug.i(TAG, "setOnCancelListener");
                }
            })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Percentage by integer division: 2,500,000 of 10,000,000 bytes gives
                            // 25.
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            try {
                                if (prgBar != null) {
                                    prgBar.setProgress(progressPercent, false);
                                }
                            } catch (Exception e) {
                            }
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            LogDebug.i(TAG, "onDownloadComplete");
                            // Playback setup is posted one second after completion; it repeats the
                            // setup used for an existing file, with exceptions in onPrepared
                            // swallowed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setVisibility(View.GONE);
                                    prgBar.setVisibility(View.GONE);
                                    videoView.setVideoPath(mSavePhoto.getAbsolutePath());
                                    videoView.requestFocus();
                                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.setLooping(true);
                                            mp.start();
                                        }
                                    });

                                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                            try {
                                                mMediaPlayer = mediaPlayer;
                                                setVolume();
                                                float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
                                                float screenProportion = (float) videoView.getWidth() / (float) videoView.getHeight();
                                                float scale = videoProportion / screenProportion;
                                                if (scale >= 1f) {
                                                    videoView.setScaleX(scale);
                                                } else {
                                                    videoView.setScaleY(1f / scale);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    videoView.start();
                                }
                            }, 1000);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {

                        }
                    });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogDebug.d(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogDebug.d(TAG, "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogDebug.d(TAG, "onPause()");
        try {
            // Leaving the screen resets a playing preview and cancels every PRDownloader download,
            // not only this one; onResume then sets up playback or the download again.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            }
            PRDownloader.cancelAll();
        } catch (Exception e) {
        }
    }

    /**
     * Colors the progress chart by range: up to 25 the first color, up to 50 the second, up to 75
     * the third, above that the fourth, so 25 gives the first color and 26 the second.
     */
    private void setupColorProvider() {
        final int colorOne = Color.parseColor("#F44336");
        final int colorTwo = Color.parseColor("#FFEA00");
        final int colorThree = Color.parseColor("#03A9F4");
        final int colorFour = Color.parseColor("#00E676");
        AdaptiveColorProvider adaptiveColorProvider = new AdaptiveColorProvider() {
            @Override
            public int provideProgressColor(float progress) {
                if (progress <= 25) {
                    return colorOne;
                } else if (progress <= 50) {
                    return colorTwo;
                } else if (progress <= 75) {
                    return colorThree;
                } else {
                    return colorFour;
                }
            }

            @Override
            public int provideBackgroundColor(float progress) {
                // The background is the progress color blended 80% toward black and the background
                // bar 50% toward black, so both follow the same range as the text and progress
                // colors.
                return ColorUtils.blendARGB(provideProgressColor(progress), Color.BLACK, .8f);
            }

            @Override
            public int provideTextColor(float progress) {
                return provideProgressColor(progress);
            }

            @Override
            public int provideBackgroundBarColor(float progress) {
                return ColorUtils.blendARGB(provideProgressColor(progress), Color.BLACK, .5f);
            }
        };

        prgBar.setAdaptiveColorProvider(adaptiveColorProvider);
    }

    /**
     * The coin count comes from preferences and the premium badge is shown only while the current
     * photo is locked.
     */
    private void refreshPremiumAndCoinView() {
        tvCoin.setText("" + SharedPreferenceUtil.getInstance().getCoins());
        if (mPhoto.getLock() == 1) {
            btnPremium.setVisibility(View.VISIBLE);
        } else {
            btnPremium.setVisibility(View.GONE);
        }
    }

    private void setVolume() {
        // Volume is all or nothing: 100 when unmuted, 0 when muted.
        int volume = 100;
        if (mMuteStore.getMute()) volume = 0;
        // Logarithmic volume curve: full volume when unmuted, silent when muted
        final float vol = (float) (1 - ((100 - volume) > 0 ? Math.log(100 - volume) : 0) / Math.log(100));
        LogDebug.d(TAG, "setVolume: " + vol);
        try {
            if (mMediaPlayer != null) {
                LogDebug.d(TAG, "setVolume: " + vol);
                mMediaPlayer.setVolume(vol, vol);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shown before each copy to cache; it is hidden by hideProgressDialog, which swallows and logs
     * a failure to dismiss.
     */
    public void showProgressDialog() {
        mProgressDialog.show(getSupportFragmentManager(), "progress");
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                LogDebug.e(TAG, e.getMessage());
            }
        }
    }
}

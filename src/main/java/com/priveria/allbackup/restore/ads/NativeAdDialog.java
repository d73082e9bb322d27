/*
 * Success dialog that shows a title, a done button and an animated tick, followed by any native ad
 * added to it. The constructor builds the layout, sizes the window and starts the two mask
 * animations, and onStart then runs the tick, whose TickAnimationListener makes adContainer
 * visible. addFbNativeAd or addAdmobAd put an ad in adContainer and set adShown, which
 * DoneClickListener reports to resultListener; a cancel goes to cancelListener instead. The dialog
 * destroys whichever ad it was given when it is detached from its window.
 */
package com.priveria.allbackup.restore.ads;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;

public final class NativeAdDialog extends Dialog {
  private Activity activity;
  private TextView titleView;
  private TextView doneButton;
  DialogResultCallback resultListener;
  CancelCallback cancelListener;
  boolean adShown = false;
  private NativeAd fbAd;
  private NativeExpressAdView admobAd;
  LinearLayout adContainer;
  private SuccessTickView tickView;
  private View maskLeft;
  private View maskRight;
  private Animation bowAnimation;
  private AnimationSet maskAnimation;

  public NativeAdDialog(Activity activity, String title, String btnTitle, DialogResultCallback listener, CancelCallback cancelListener) {
    super(activity, R.style.CustomBtnDialog);
    // Has to come before setContentView, since window features cannot be requested once content is
    // set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.activity = activity;
    this.resultListener = listener;
    this.cancelListener = cancelListener;
    View view = LayoutInflater.from(activity).inflate(R.layout.fb_ad_dialog, null);
    setContentView(view);
    titleView = (TextView) view.findViewById(R.id.text);
    titleView.setText(title);
    doneButton = (TextView) view.findViewById(R.id.btnDone);
    if (btnTitle != null) {
      doneButton.setText(btnTitle);
    }
    doneButton.setOnClickListener(new DoneClickListener(this));
    adContainer = (LinearLayout) view.findViewById(R.id.adContainer);

    tickView = (SuccessTickView) view.findViewById(R.id.success_tick);
    maskLeft = view.findViewById(R.id.mask_left);
    maskRight = view.findViewById(R.id.mask_right);
    bowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.success_bow_roate);
    maskAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.success_mask_layout);
    final Display d = getWindow().getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams p = getWindow().getAttributes();
    // The window takes 90% of the display width, e.g. 1080 px gives 972 px, and wraps its height.
    p.width = d.getWidth() * 9 / 10;
    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(p);
    // Outside touches no longer cancel, so DialogCancelListener runs only for other cancels such
    // as the back key.
    setCanceledOnTouchOutside(false);
    setOnCancelListener(new DialogCancelListener(this));
    // success_mask_layout must hold at least two animations: index 0 drives the left mask and
    // index 1 the right.
    maskLeft.startAnimation(maskAnimation.getAnimations().get(0));
    maskRight.startAnimation(maskAnimation.getAnimations().get(1));
  }

  /**
   * Builds the native ad layout from the ad's fields and makes its ad_unit clickable; each call
   * appends another view to adContainer.
   */
  public final void addFbNativeAd(NativeAd nativeAd) {
    adShown = true;
    this.fbAd = nativeAd;
    ViewGroup container = adContainer;
    // Inflated with attachToRoot false and then added, so the view gets its layout params from
    // adContainer.
    View adView = LayoutInflater.from(activity).inflate(R.layout.fb_native, container, false);
    container.addView(adView);

    // Find the ad unit and AdChoices containers.
    LinearLayout nativeAdContainer = (LinearLayout) adView.findViewById(R.id.ad_unit);
    LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.adChoiceContainer);

    // Create native UI using the ad metadata.
    ImageView nativeAdIcon = (ImageView) nativeAdContainer.findViewById(R.id.native_ad_icon);
    TextView nativeAdTitle = (TextView) nativeAdContainer.findViewById(R.id.native_ad_title);
    TextView nativeAdBody = (TextView) nativeAdContainer.findViewById(R.id.native_ad_body);
    MediaView nativeAdMedia = (MediaView) nativeAdContainer.findViewById(R.id.native_ad_media);
    TextView nativeAdSocialContext = (TextView) nativeAdContainer.findViewById(R.id.native_ad_social_context);
    Button nativeAdCallToAction = (Button) nativeAdContainer.findViewById(R.id.native_ad_call_to_action);

    // Setting the Text.
    if (!TextUtils.isEmpty(nativeAd.getAdSocialContext())) {
      nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
      AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
      adChoicesContainer.addView(adChoicesView, 0);
    } else {
      nativeAdSocialContext.setText("Sponsored Ad");
    }
    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
    nativeAdTitle.setText(nativeAd.getAdTitle());
    if (nativeAd.getAdBody() != null) {
      nativeAdBody.setText(nativeAd.getAdBody());
    }

    // Downloading and setting the ad icon.
    NativeAd.Image adIcon = nativeAd.getAdIcon();
    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

    // Setting the media view.
    nativeAdMedia.setNativeAd(nativeAd);

    // Register the ad container to listen for clicks.
    nativeAd.registerViewForInteraction(nativeAdContainer);
  }

  /**
   * Adds the AdMob view directly; Android's addView throws if the view still has another parent.
   */
  public final void addAdmobAd(NativeExpressAdView ad) {
    adShown = true;
    this.admobAd = ad;
    adContainer.addView(ad);
  }

  /**
   * Destroys whichever ad this dialog was given and drops the reference, so a later detach does
   * not destroy it again.
   */
  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (fbAd != null) {
      fbAd.destroy();
      fbAd = null;
    }
    if (admobAd != null) {
      admobAd.destroy();
      admobAd = null;
    }
  }

  /**
   * The tick animation and the right mask's bow animation start together each time the dialog
   * starts; bowAnimation replaces the mask animation begun in the constructor.
   */
  @Override
  protected final void onStart() {
    tickView.animateTick(new TickAnimationListener(this));
    maskRight.startAnimation(bowAnimation);
  }
}

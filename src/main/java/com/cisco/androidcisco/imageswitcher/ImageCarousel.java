/*
 * Runs an image carousel: an ImageSwitcher cycles through a list of Image items on a Timer, a row
 * of dots marks the shown one, swipes step back or forward, and a tap opens HtmlActivity for the
 * shown image's link. The constructor wires views, listeners, animations and the switcher height,
 * and setImages then builds one dot per image and calls start(0), so setImages must run before
 * start, runImage or any swipe. Every path shares two indices: position is the next image to show
 * and prevPosition the one on screen. Timer ticks reach runImage on the UI thread, while a swipe
 * stops the timer, shows its image and restarts it.
 */
package com.cisco.androidcisco.imageswitcher;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cisco.androidcisco.CiscoApplication;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.model.Image;
import com.cisco.androidcisco.ui.activity.HtmlActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImageCarousel {
	Activity activity;
	View view;
	/**
	 * Overwritten by the constructor; used both as the repeat interval and as the delay before the
	 * first tick after a swipe.
	 */
	private int mImagePeriod = 5000; // milliseconds
	/**
	 * Index of the next image to show, not the shown one; runImage and moveNextOrPrevious leave it
	 * one past the displayed index, wrapping to 0 after the last.
	 */
	private int position = 0;
	/**
	 * Index of the image on screen, whose dot is blue; StartHtmlActivity reads it to pick the
	 * link.
	 */
	private int prevPosition = 0;
	/**
	 * The constructor's instance lets stop be called before start has run; each start replaces it
	 * with a new Timer.
	 */
	private Timer timer = null;

	private ImageLoader imageLoader;
	private TextView imageTitle;
	private TextView imageDescription;
	private Button btLearnMore;
	private ImageSwitcher imageSwitcher;
	LinearLayout linearLayout;
	RelativeLayout imageLayout;
	private View mOverscrollLeft;
	private View mOverscrollRight;
	/**
	 * Holds the last ImageView the factory built; the switcher keeps its own children.
	 */
	ImageView imv;
	ArrayList<Image> images;
	/**
	 * Dot indicators, one per image and in the same order, so an image index selects its dot.
	 */
	ArrayList<ImageView> imageViews;
	String contentType;
	View.OnClickListener activityLauncher;

	private GestureDetector mGestureDetector;
	private Animation mSlideInLeft;
	private Animation mSlideOutRight;
	private Animation mSlideInRight;
	private Animation mSlideOutLeft;
	private Animation mOverscrollLeftFadeOut;
	private Animation mOverscrollRightFadeOut;

	public ImageCarousel(Activity act, View v, int period, String contentT) {
		
		mImagePeriod = period;
		activity = act;
		view = v;

		imageLoader = new ImageLoader(activity, new Handler());

		imageTitle = (TextView) view.findViewById(R.id.imageTitle);
		// Stays hidden until runImage first shows a title.
		imageTitle.setVisibility(View.GONE);
		imageDescription = (TextView) view.findViewById(R.id.imageDescription);
		// May be null when the layout has no such button, which is why the listener is attached
		// only after a null check.
		btLearnMore = (Button) view.findViewById(R.id.button_learn_more);

		//画像のtransitionを実装している。最初のロードも含む。
		imageSwitcher = (ImageSwitcher) view.findViewById(R.id.imageSwitcher);

		//画像位置を示す●を並べるレイアウト
		linearLayout = (LinearLayout) view.findViewById(R.id.layoutPoint);

		imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);

		//端まで来たときに表示するoverscroll表示
		mOverscrollLeft = view.findViewById(R.id.overscroll_left);
		mOverscrollRight = view.findViewById(R.id.overscroll_right);

		imageViews = new ArrayList<ImageView>();

		//表示の種類
		contentType = contentT;

		//ClickされたらHtmlActivityを開く。
		activityLauncher = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StartHtmlActivity();

			}
		};

		//ImageSwitcherに表示するImageViewを生成する。
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				imv = new ImageView(activity);
				// Each view fills the switcher, so the incoming and outgoing images occupy the
				// same area during the slide.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				imv.setLayoutParams(lp);
				imv.setScaleType(ImageView.ScaleType.FIT_XY); // SET IMAGE STRETCHING TYPE OF IMAGES
				return imv;
			}
		});

		//画面の向きとサイズに応じてimageSwitcherの高さを決める。
		if (CiscoApplication.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Heights in dp by size bucket: portrait 327 for large, 350 for xlarge, 200 otherwise;
			// landscape 490, 550 and 300. applyDimension converts them to pixels, e.g. 200dp at
			// density 2.0 gives 400px, truncated by the int cast.
			if ((activity.getResources().getConfiguration().screenLayout 
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
			{
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 327, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				imageSwitcher.setLayoutParams(layoutParams);
			} else if ((activity.getResources().getConfiguration().screenLayout 
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
			{
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 350, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				imageSwitcher.setLayoutParams(layoutParams);
			} else {
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 200, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				imageSwitcher.setLayoutParams(layoutParams);
			}
		} else
		{
			if ((activity.getResources().getConfiguration().screenLayout 
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
			{
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 490, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				imageSwitcher.setLayoutParams(layoutParams);
			} else if ((activity.getResources().getConfiguration().screenLayout 
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 550, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				imageSwitcher.setLayoutParams(layoutParams);
			} else {
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 300, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				imageSwitcher.setLayoutParams(layoutParams);
			}
		}

		// Gesture detection
		mGestureDetector = new GestureDetector(activity, new SwipeListener());

		// Returning true consumes every touch, so the switcher's own click listener does not fire;
		// taps reach StartHtmlActivity through SwipeListener.onSingleTapConfirmed instead.
		imageSwitcher.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});

		mSlideInLeft = AnimationUtils.loadAnimation(activity,
				android.R.anim.slide_in_left);
		mSlideOutRight = AnimationUtils.loadAnimation(activity,
				android.R.anim.slide_out_right);

		// Forward steps slide the new image in from the right and the old one out to the left;
		// backward steps use the platform's opposite pair.
		mSlideInRight = AnimationUtils
				.loadAnimation(activity, R.anim.slide_in_right);
		mSlideOutLeft = AnimationUtils
				.loadAnimation(activity, R.anim.slide_out_left);

		mOverscrollLeftFadeOut = AnimationUtils.loadAnimation(activity,
				R.anim.fade_out);
		mOverscrollRightFadeOut = AnimationUtils.loadAnimation(activity,
				R.anim.fade_out);

		imageLayout.setOnClickListener(activityLauncher);
		imageTitle.setOnClickListener(activityLauncher);
		imageSwitcher.setOnClickListener(activityLauncher);

		if (btLearnMore != null)
			btLearnMore.setOnClickListener(activityLauncher);

		timer = new Timer();
		

	}
	//画面の向きとサイズに応じてimageSwitcherの高さを変える。
	public void setImageScaleType(boolean isPortrait) {
		// Uses the same dp heights as the constructor but takes orientation from the argument
		// instead of the configuration; only the height changes, not the scale type.
		if (isPortrait) {
			if ((activity
					.getResources()
					.getConfiguration().screenLayout &
					Configuration.SCREENLAYOUT_SIZE_MASK) ==
					Configuration.SCREENLAYOUT_SIZE_LARGE) {
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 327, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = 
						new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							height);
				imageSwitcher.setLayoutParams(layoutParams);
			} else if ((activity.getResources().getConfiguration().screenLayout 
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 350, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = 
						new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							height);
				imageSwitcher.setLayoutParams(layoutParams);
			} else {
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 200, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = 
						new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							height);
				imageSwitcher.setLayoutParams(layoutParams);
			}
		} else {
			if ((activity.getResources().getConfiguration().screenLayout 
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 490, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = 
						new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 
								height);
				imageSwitcher.setLayoutParams(layoutParams);
			} else if ((activity.getResources().getConfiguration().screenLayout 
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 550, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = 
						new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 
								height);
				imageSwitcher.setLayoutParams(layoutParams);
			} else {
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 300, 
						activity.getResources().getDisplayMetrics());

				RelativeLayout.LayoutParams layoutParams = 
						new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 
								height);
				imageSwitcher.setLayoutParams(layoutParams);
			}
		}
	}

	
	

	//スワイプで前後の画像に移動する。端ではoverscroll表示を出す。
	private void moveNextOrPrevious(int step) {
		// Cancelling first stops a tick from advancing the image during the swipe; every branch
		// restarts the timer with a full-period delay.
		stop();

		int count = images.size();

		// While position > 0, position - 1 is the shown index. Stepping back from index 0
		// (position 1, step -1) gives -1, which shows the left hint instead of moving.
		if ((position - 1) + step == -1) {
			mOverscrollLeft.setVisibility(View.VISIBLE);
			mOverscrollLeft.startAnimation(mOverscrollLeftFadeOut);
			start(mImagePeriod);
		} else if (position == 0 && step == 1) {
			mOverscrollRight.setVisibility(View.VISIBLE);
			mOverscrollRight.startAnimation(mOverscrollRightFadeOut);
			start(mImagePeriod);
		} else {
			int newpos = ((position - 1) + step);

			// Only reached from position 0 with step -1: newpos is -2, which with 5 images becomes
			// 3, the image before the last. Forward example: 5 images, position 3 (index 2 shown),
			// step 1 gives newpos 3.
			if (newpos < 0) {
				newpos = count + newpos;
			}
			imageSwitcher.setInAnimation(step > 0 ? mSlideInRight
					: mSlideInLeft);
			imageSwitcher.setOutAnimation(step > 0 ? mSlideOutLeft
					: mSlideOutRight);
			position = newpos;

			// The old dot is darkened before prevPosition moves to the new index.
			imageViews.get(prevPosition).setImageResource(R.drawable.circle_dark);
			prevPosition = position;
			
			//ここでImageLoader.javaが働いき画像表示をしている。
			imageLoader.DisplayImage(images.get(position).getImg(), imageSwitcher);
			imageTitle.setText(images.get(position).getText());

			if (imageDescription != null) {
				// A null description and the literal text "null" both clear the field.
				if (images.get(position).getDescription() == null
						|| images.get(position).getDescription().equals("null")){
					imageDescription.setText("");
				} else {
					imageDescription.setText(
							images.get(position).getDescription());
				}
			}
			//現在位置の●をダークグレーからブルーに変える。
			imageViews.get(position).setImageResource(R.drawable.circle_blue);

			// Leaves position one past the shown image, as runImage does, so the next tick
			// continues from here.
			position++;
			if (position == images.size())
				position = 0;
			start(mImagePeriod);
		}
	}

	//ClickされたらStartする作業を実行する。
	private void StartHtmlActivity() {

		// Uses prevPosition, the index on screen. An empty link opens nothing.
		if (images.size() > 0) {
			String date, type;
			// A null image or link throws inside the try and is silently ignored, so nothing
			// opens.
			try {
				if (!images.get(prevPosition).getLink().equals("")) {
					Intent i = new Intent(activity, HtmlActivity.class);
					date = null;
					type = contentType;
					// URL and ID both carry the link; DATE is always null and TYPE_CONTENT is the
					// type given to the constructor.
					i.putExtra("URL", images.get(prevPosition).getLink());
					i.putExtra("NAME", images.get(prevPosition).getText());
					i.putExtra("ID", images.get(prevPosition).getLink());
					i.putExtra("DATE", date);
					i.putExtra("TYPE_CONTENT", type);
					activity.startActivity(i);
				}
			} catch (Exception e) {

			}

		}

	}

	//Timerで動かすにあたってのinitのようなもの。
	public void start(long delayTime) {
		// A fresh Timer is needed each time, because a cancelled Timer cannot schedule again.
		timer = new Timer();
		if (images.size() > 1) {
			// Fixed-rate ticks begin after delayTime and repeat every mImagePeriod; setImages
			// passes 0 so the first image appears at once, and swipes pass a full period.
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					// Timer runs its task on a background thread, so the view updates are posted
					// to the UI thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							runImage();

						}
					});
				}
			}, delayTime, mImagePeriod);
		} else {
			if (images.size() == 0) {
				// do nothing.
			} else {
				// A single image is shown once with no timer, so it never changes.
				runImage();
			}
		}
	}

	//start()内部で呼ばれるImageの更新を行う関数
	public void runImage() {
		// Shows images[position], then advances position; with 3 images, successive calls show 0,
		// 1, 2, 0, and prevPosition holds the index just shown. Expects images to be set and
		// position in range.
		imageViews.get(prevPosition).setImageResource(R.drawable.circle_dark);
		prevPosition = position;
		imageSwitcher.setInAnimation(mSlideInRight);
		imageSwitcher.setOutAnimation(mSlideOutLeft);
		imageLoader.DisplayImage(images.get(position).getImg(), imageSwitcher);
		// Unhides the title the constructor hid.
		imageTitle.setVisibility(View.VISIBLE);
		imageTitle.setText(images.get(position).getText());
		if (imageDescription != null) {
			// Same null rule as in moveNextOrPrevious.
			if (images.get(position).getDescription() == null
					|| images.get(position).getDescription().equals("null")) {
				imageDescription.setText("");
			} else {
				imageDescription.setText(images.get(position).getDescription());
			}
		}
		imageViews.get(position).setImageResource(R.drawable.circle_blue);
		position++;
		if (position == images.size())
			position = 0;
	}

	//Timerを止めて、動作などを停止する。
	public void stop() {
		// Cancels only the current Timer; nothing advances again until start is called.
		timer.cancel();
	}
	
	//画像ごとに位置表示の●を追加して、表示を開始する。
	public void setImages(ArrayList<Image> images) {
		// The list is held by reference, not copied, and every later index reads from it; one dark
		// dot per image is appended to the layout.
		this.images = images;
		for (int i = 0; i < this.images.size(); i++) {
			ImageView book = new ImageView(activity);
			book.setImageResource(R.drawable.circle_dark);
			book.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));//Change scale of circles here
			// Dot size comes from dimension resources, replacing the wrap_content set just above.
			book.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.height_home_circle);
			book.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.width_home_circle);
			imageViews.add(book);
			linearLayout.addView(book);
		}
		// Delay 0 shows the first image immediately when there are several.
		start(0);
	}

	/**
	 * Turns flings on the switcher into one-image steps and single taps into opening the link;
	 * events arrive through the touch listener set in the constructor.
	 */
	private class SwipeListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * Distances are in pixels and velocity in pixels per second: a fling must travel over 130
		 * horizontally at over 200, while drifting no more than 250 vertically.
		 */
		private static final int SWIPE_MIN_DISTANCE = 130;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			try {
				// Mostly vertical flings are ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				System.out.println("x e1 = " + e1.getX() + " x e2 = "
						+ e2.getX());
				// A finger moving left means next, e.g. x from 500 to 300 is 200 > 130.
				// Single-image lists are skipped because there is nothing to step to.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY&& (images.size()>1)) {
							moveNextOrPrevious(1);
					System.out.println("next");
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY&&((images.size()>1))) {
					moveNextOrPrevious(-1);
					System.out.println("previous");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Always reports the fling as unhandled, even after a step.
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Opens the page for the image on screen; returning true marks the tap as handled.
			StartHtmlActivity();
			return true;

		}

	}

}

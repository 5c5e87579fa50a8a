/*
 * Builds a white panel showing one PageInfo item: cover image, text lines, a five-star row, an
 * optional price and buy row, a next button, and back and close buttons. The constructor creates
 * the whole view tree once. setSelection then stores the item and a title, and updateContent
 * copies the item's fields into the views, starts a background cover download and picks which
 * buttons show from the host's player mode. The host context must be a MainPlayerGL, since every
 * click handler casts getContext() to it and then sets its resultCode (0 back, 1 buy, 2 next) and
 * calls backToLibrary, or calls hideSelection for close.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.cinematic.ScreenConfig;
import com.ralvavan.playeranime.localization.LocalizedStrings;
import com.ralvavan.utils.ResourceUtils;

import java.net.URL;
import java.text.NumberFormat;

public class AFAveInPlayerSelection extends LinearLayout
{
	/* Le gestionnaire de click sur les boutons */
	public static View.OnTouchListener highlightTouchListener = new View.OnTouchListener()
	{

		// Tints the text while pressed and restores white on release. Returning false leaves the
		// touch unconsumed, so the view still handles it and its click listener still fires.
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				((TextView) view).setTextColor(Color.parseColor("#FFB200"));
			}
			else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
			{
				((TextView) view).setTextColor(Color.WHITE);
			}
			return false;
		}
	};

	/* Le gestionnaire de click sur les boutons */
	public static final View.OnTouchListener backgroundTouchListener = new View.OnTouchListener()
	{

		// Darkens the view's background with a color filter on press and removes it on release,
		// outside touch or cancel. Like the text listener, it returns false so clicks still go
		// through.
		public boolean onTouch(View view, MotionEvent motionEvent)
		{
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				view.getBackground().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
				view.setBackgroundDrawable(view.getBackground());
			}
			else if (motionEvent.getAction() == MotionEvent.ACTION_UP
					|| motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE
					|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
			{
				view.getBackground().setColorFilter(null);
				view.setBackgroundDrawable(view.getBackground());
			}
			return false;
		}
	};

	public AFAveInPlayerSelection(Context context)
	{
		super(context);

		// ready is final and assigned only here, so it is true for every constructed instance.
		ready = true;
		rootLayout = null;
		selectionTitle = "";

		/* On crée le layout global */
		rootLayout = new LinearLayout(context);

		ViewGroup.MarginLayoutParams menuLP = new ViewGroup.MarginLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		menuLP.setMargins(10, 10, 10, 10);
		rootLayout.setLayoutParams(menuLP);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);

		/* On crée le layout horizontal du haut */
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		topLayout.setPadding(10, 10, 10, 10);

		/* On crée la zone de la cover */
		coverView = new ImageView(context);
		// The cover has a fixed 130 by 180 pixel box and shows the waiting image until
		// updateContent replaces it.
		coverView.setLayoutParams(new LinearLayout.LayoutParams(130, 180));
		coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		coverView.setImageDrawable(ResourceUtils.getDrawable(context, this.getClass(),
				"com/ralvavan/playeranime/ressources/wait133.png", 0));
		coverView.setPadding(5, 5, 0, 0);

		/* Le layout pour les infos */
		LinearLayout layoutInfos = new LinearLayout(context);
		// Weight 1 lets the info column take the width left beside the cover.
		layoutInfos.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layoutInfos.setOrientation(LinearLayout.VERTICAL);
		layoutInfos.setPadding(10, 0, 0, 0);

		/* On crée la zone de titre */
		titleView = new TextView(context);
		LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		titleView.setLayoutParams(titleLP);
		titleView.setTextColor(-15913398);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.LEFT);

		/* On crée la zone de sous titre */
		subtitleView = new TextView(context);
		LinearLayout.LayoutParams subTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subtitleView.setLayoutParams(subTitleLayoutParams);
		subtitleView.setTextColor(-12091731);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		subtitleView.setGravity(Gravity.LEFT);

		/* On crée la zone pour l'auteur */
		publisherView = new TextView(context);
		LinearLayout.LayoutParams publisherViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		publisherView.setLayoutParams(publisherViewLayoutParams);
		publisherView.setTextColor(Color.BLACK);
		publisherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		publisherView.setGravity(Gravity.LEFT);

		/* On crée la zone pour les étoiles */
		starsRow = new TableRow(context);
		// 128 pixels leaves room for five stars at their largest size: from a screen width of 320
		// up, each star is 320 * 0.4 / 5 = 25 pixels, 125 in all.
		LinearLayout.LayoutParams starsRowLayoutParams = new LinearLayout.LayoutParams(128, LinearLayout.LayoutParams.WRAP_CONTENT);
		starsRow.setLayoutParams(starsRowLayoutParams);
		starsRow.setBackgroundColor(Color.TRANSPARENT);

		/* On crée la zone pour le nom du comics */
		comicNameView = new TextView(context);
		LinearLayout.LayoutParams comicNameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		comicNameView.setLayoutParams(comicNameLayoutParams);
		comicNameView.setTextColor(Color.BLACK);
		comicNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		comicNameView.setGravity(Gravity.LEFT);

		/* On crée la zone pour le nombre de pages du comics */
		infoView = new TextView(context);
		LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		infoView.setLayoutParams(infoLayoutParams);
		infoView.setTextColor(Color.BLACK);
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		infoView.setGravity(Gravity.LEFT);

		/* Le layout pour les boutons d'achat */
		buttonRow = new LinearLayout(context);
		LinearLayout.LayoutParams buttonRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonRow.setLayoutParams(buttonRowLayoutParams);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER_VERTICAL);
		buttonRow.setPadding(5, 10, 5, 5);

		/* On crée la zone de prix */
		priceView = new TextView(context);
		// Weight 1 makes the price fill the row, so the buy button sits at its right end.
		LinearLayout.LayoutParams priceLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		priceView.setLayoutParams(priceLayoutParams);
		priceView.setTextColor(-12091731);
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		priceView.setTypeface(Typeface.DEFAULT_BOLD);
		priceView.setGravity(Gravity.CENTER);

		/* On crée la zone de bouton d'achat */
		buyButton = new TextView(context);
		LinearLayout.LayoutParams buyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buyButton.setLayoutParams(buyLayoutParams);
		buyButton.setTextColor(Color.WHITE);
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		buyButton.setTypeface(Typeface.DEFAULT_BOLD);
		buyButton.setShadowLayer(1.2f, 1.2f, 1.2f, Color.BLACK);
		buyButton.setGravity(Gravity.CENTER);
		buyButton.setPadding(5, 3, 10, 3);
		buyButton.setOnTouchListener(highlightTouchListener);
		Bitmap image = ResourceUtils.getBitmap(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_blue.png");

		Drawable bgDraw = new BitmapDrawable(image);
		buyButton.setBackgroundDrawable(bgDraw);
		buyButton.setText(LocalizedStrings.getInstance().getString("inSelection_buy_button"));

		/* On ajoute le tout */
		buttonRow.addView(priceView);
		buttonRow.addView(buyButton);

		/* On crée la zone de bouton suivant */
		nextButton = new TextView(context);
		LinearLayout.LayoutParams nextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		nextButton.setLayoutParams(nextLayoutParams);
		nextButton.setTextColor(Color.WHITE);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		nextButton.setTypeface(Typeface.DEFAULT_BOLD);
		nextButton.setShadowLayer(1.2f, 1.2f, 1.2f, Color.BLACK);
		nextButton.setGravity(Gravity.CENTER);
		nextButton.setPadding(3, 3, 3, 3);
		nextButton.setOnTouchListener(highlightTouchListener);
		nextButton.setText(LocalizedStrings.getInstance().getString("inSelection_display_next"));
		nextButton.setBackgroundDrawable(ResourceUtils.getDrawable(context, this.getClass(),
				"com/ralvavan/playeranime/ressources/button_blue.png", 0));
		// Next returns to the library with resultCode 2 and the item's category. It reads
		// selectedItem at click time, and updateContent shows this button only when that category
		// is set.
		nextButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				((MainPlayerGL) getContext()).resultCode = 2;
				((MainPlayerGL) getContext()).backToLibrary(selectedItem.category);
			}
		});

		layoutInfos.addView(titleView);
		layoutInfos.addView(subtitleView);
		layoutInfos.addView(publisherView);
		layoutInfos.addView(starsRow);
		layoutInfos.addView(comicNameView);
		layoutInfos.addView(infoView);
		layoutInfos.addView(buttonRow);
		layoutInfos.addView(nextButton);

		/**
		 * On ajoute le tout au layout principal.
		 */
		topLayout.addView(coverView);
		topLayout.addView(layoutInfos);

		/* On crée le layout horizontal du bas */
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		bottomLayout.setPadding(10, 10, 10, 10);

		LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		String closeText = LocalizedStrings.getInstance().getString("inSelection_back_librairy");

		/* On crée la zone de bouton retour */
		this.backButton = new TextView(context);
		this.backButton.setLayoutParams(closeButtonParams);
		this.backButton.setTextColor(-15913398);
		this.backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		this.backButton.setTypeface(Typeface.DEFAULT_BOLD);
		this.backButton.setGravity(Gravity.CENTER);
		this.backButton.setPadding(3, 3, 3, 3);
		this.backButton.setText(LocalizedStrings.getInstance().getString("inSelection_back_librairy"));
		this.backButton.setOnTouchListener(backgroundTouchListener);
		image = ResourceUtils.getBitmap(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_white.png");
		bgDraw = new BitmapDrawable(image);
		this.backButton.setBackgroundDrawable(bgDraw);

		/* On crée la zone de bouton close */
		this.closeButton = new TextView(context);
		this.closeButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.closeButton.setTextColor(-15913398);
		this.closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		this.closeButton.setTypeface(Typeface.DEFAULT_BOLD);
		this.closeButton.setGravity(Gravity.CENTER);
		this.closeButton.setPadding(3, 3, 3, 3);
		this.closeButton.setText(LocalizedStrings.getInstance().getString("inSelection_close_window"));
		this.closeButton.setOnTouchListener(backgroundTouchListener);
		image = ResourceUtils.getBitmap(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_white.png");
		bgDraw = new BitmapDrawable(image);
		this.closeButton.setBackgroundDrawable(bgDraw);

		bottomLayout.addView(this.backButton);
		bottomLayout.addView(this.closeButton);

		rootLayout.addView(topLayout);
		rootLayout.addView(bottomLayout);

		/* Message de fermeture demandée */
		this.closeButton.setText("  " + this.closeButton.getText() + "  ");
		// Close only asks the host to hide this panel; no result code is set.
		this.closeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				((MainPlayerGL) getContext()).hideSelection();
			}

		});

		// As with close just above, two spaces on each side of the label widen the white button.
		this.backButton.setText("  " + this.backButton.getText() + "  ");
		this.backButton.setOnClickListener(new View.OnClickListener()
		{

			// Back returns to the library with resultCode 0 and the item's videoPath.
			public void onClick(View v)
			{
				((MainPlayerGL) getContext()).resultCode = 0;
				((MainPlayerGL) getContext()).backToLibrary(selectedItem.videoPath);
			}
		});

		if (ScreenConfig.width < 320)
		{
			starsRow.setPadding(0, 0, 0, 33);
		}
		starViews = new ImageView[5];

		// La largeur et la hauteur des étoiles
		for (int i = 0; i < 5; i++)
		{
			starViews[i] = new ImageView(context);
			// Each star is square: 40% of the screen width, capped at 320, split five ways. A
			// 240-pixel screen gives (int)(96.0f) / 5 = 19 pixels, and any width of 320 or more
			// gives 25.
			TableRow.LayoutParams starTableRow = new TableRow.LayoutParams((int) (Math.min(ScreenConfig.width, 320) * 0.4f) / 5,
					(int) (Math.min(ScreenConfig.width, 320) * 0.4f) / 5);
			starViews[i].setLayoutParams(starTableRow);
			starsRow.addView(starViews[i]);
		}

		/* On insère les layouts dans la vue principale */
		this.addView(rootLayout);
	}

	private PageInfo selectedItem;
	private String selectionTitle;

	/**
	 * Only stores the item and title; the views change when updateContent is next called.
	 */
	public void setSelection(PageInfo data, String title)
	{
		selectedItem = data;
		selectionTitle = title;
	}

	/**
	 * Returns false and leaves the views untouched when no item is set; otherwise it fills every
	 * view and returns true. An item with a null url makes the host hide the panel, but the views
	 * are still filled.
	 */
	public final boolean updateContent()
	{

		if (selectedItem == null)
		{
			return false;
		}

		buyButton.setTextColor(Color.WHITE);

		if (selectedItem == null || selectedItem.url == null)
		{
			((MainPlayerGL) rootLayout.getContext()).hideSelection();
		}
		rootLayout.setClickable(true);

		if (selectedItem == null)
		{
			((MainPlayerGL) rootLayout.getContext()).hideSelection();
			return false;
		}
		else
		{
			rootLayout.setClickable(true);

			buyButton.setClickable(true);
			if (selectedItem.getTitle() != null)
			{
				// The cover address comes from getTitle() and is fetched on a background thread,
				// with a new task started on each call; with no address the waiting image is
				// shown.
				new ImageDownloadTask(coverView).execute(selectedItem.getTitle());
			}
			else
			{
				coverView.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(),
						"com/ralvavan/playeranime/ressources/wait133.png", 0));
			}
			// The rating is taken from startTime and compared against each star index below.
			float stars = selectedItem.startTime;

			// The bold title shows thumbPath, the subtitle shows author, the publisher line shows
			// format, and the name line shows the title passed to setSelection.
			titleView.setText(selectedItem.thumbPath);
			comicNameView.setText(selectionTitle);
			subtitleView.setText(selectedItem.author);
			publisherView.setText(selectedItem.format);

			/* On affiche les infos */
			String infos = "";
			if (selectedItem.sceneIndex > 0)
			{
				infos += selectedItem.sceneIndex + " " + LocalizedStrings.getInstance().getString("pages");
			}
			if (selectedItem.version > 0)
			{
				if (infos.length() > 0)
				{
					infos += " - ";
				}
				// The formatter follows the default locale, so the decimal separator may be a
				// comma; at most three integer digits are kept.
				NumberFormat formatter = NumberFormat.getInstance();
				formatter.setMaximumIntegerDigits(3);
				if (selectedItem.version > 0)
					infos += formatter.format(selectedItem.version / 1000000.0f) + "Mo";
			}
			infoView.setText(infos);

			// In player mode 1 the price row shows the item's language value as the price and the
			// next button is hidden. A new buy listener is set on every update and returns
			// resultCode 1 with the videoPath.
			if (((MainPlayerGL) rootLayout.getContext()).currentPlayerMode == 1)
			{
				priceView.setText(selectedItem.language);
				buttonRow.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
				buyButton.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{
						((MainPlayerGL) getContext()).resultCode = 1;
						((MainPlayerGL) getContext()).backToLibrary(selectedItem.videoPath);
					}
				});
				buyButton.setClickable(true);
			}
			else
			{
				// In any other mode the price row is hidden, and next shows only when category is
				// non-null, non-empty and not the text "null".
				buttonRow.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
				if (selectedItem.category != null && !selectedItem.category.equals("") && !selectedItem.category.equals("null"))
				{
					nextButton.setVisibility(View.VISIBLE);
				}
			}
			starsRow.setOnTouchListener(null);

			for (int i = 0; i < 5; i++)
			{
				// Star i lights when i <= stars - 1, so the integer part of the rating, capped at
				// five, is lit: 3.5 lights stars 0 to 2, and 0 lights none.
				if (i <= stars - 1)
				{
					starViews[i].setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(),
							"com/ralvavan/playeranime/ressources/star_jaune_on.png", 0));
				}
				else
				{
					starViews[i].setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(),
							"com/ralvavan/playeranime/ressources/star_jaune_off.png", 0));
				}
			}

			return true;
		}
	}

	/* Le layout global */
	public final boolean ready;
	public LinearLayout rootLayout = null;

	/* Le layout horizontal du haut */
	private ImageView coverView;

	/* Les differentes zones */
	private TextView titleView;
	private TextView subtitleView;
	private TextView publisherView;
	private TableRow starsRow;
	private ImageView[] starViews;
	private TextView comicNameView;
	private TextView infoView;
	private LinearLayout buttonRow;
	private TextView priceView;
	private TextView buyButton;
	private TextView nextButton;
	private TextView closeButton;
	private TextView backButton;

	/**
	 * DownloadImageTask
	 */
	private final class ImageDownloadTask extends AsyncTask<String, Void, Bitmap>
	{
		/**
		 * The view the downloaded bitmap goes into, held for the task's whole life.
		 */
		ImageView imageView;

		public ImageDownloadTask(ImageView imageView)
		{
			this.imageView = imageView;
		}

		/**
		 * AsyncTask runs this off the UI thread, so the network read does not block the screen.
		 */
		@Override
		protected Bitmap doInBackground(String... urls)
		{
			return downloadBitmap(urls);
		}

		/**
		 * Runs on the UI thread. A failed download passes null here, leaving the view with no
		 * image.
		 */
		@Override
		protected void onPostExecute(Bitmap result)
		{
			imageView.setImageBitmap(result);
		}

		/**
		 * Download thumb
		 */
		private Bitmap downloadBitmap(String... imageName)
		{
			// Only the first string is used as the address; any exception while opening or
			// decoding leaves bmImg null.
			Bitmap bmImg = null;

			try
			{
				URL url = new URL(imageName[0]);
				bmImg = BitmapFactory.decodeStream(url.openStream());
			}
			catch (Exception e)
			{
				e.getMessage();
			}

			return bmImg;
		}
	}
}

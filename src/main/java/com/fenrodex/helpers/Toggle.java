/*
 * Renders one widget toggle in four ways: as an in-app preview LinearLayout (getView), as a
 * RemoteViews whose click fires a broadcast PendingIntent (getRemoteView), as a live View whose
 * click sends the same broadcast directly (getWidgetView), and as one half of a caller-supplied
 * RelativeLayout (getMixedView). Each path inflates a layout and picks label text, preferring
 * custom_text, then stext, then text. It then builds the icon bitmap from a content URI or a
 * drawable resource, and chooses an indicator image from type_ind, the state returned by getState
 * and the corner and position flags, with drawable names built at runtime. Id 53 is drawn as a
 * clock: the time is painted into a bitmap and the date goes into the label. serialise and
 * deserialize store the settings as a pipe-separated record whose field order both must share.
 * getIcon caches its bitmap in a private field, which clearIcon and createInternalIcon reset.
 */
package com.fenrodex.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrodex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Implementing Comparator on its own type lets any instance serve as the sorter for a list of
 * toggles. Cloneable backs clone(), which copies fields shallowly, so a clone shares String and
 * Bitmap references with the source, including the cached icon.
 */
@SuppressWarnings("serial")
public class Toggle extends ToggleUtils implements Comparator<Toggle>,
		Cloneable {

	private static final long serialVersionUID = 1000;
	/**
	 * Combined with position to name the PNG that createInternalIcon writes, so the file name is
	 * unique per widget and cell.
	 */
	int widget_id;
	/**
	 * Written by the constructors and setSummary; getSummary reads MyButtons.summary by id and
	 * does not return this field.
	 */
	int summary = -1;
	int current_state = 0;
	String text = "";
	/**
	 * SimpleDateFormat pattern for the clock's date label. getView resets it to "dd/MM/y" when the
	 * pattern is rejected.
	 */
	String dformat = "dd/MM/y";
	String custom_text = "";
	/**
	 * Content URI of a user-chosen icon; empty means the resource icon is used. A value containing
	 * "widgetsoid_" is routed through the resource-style colouring branch instead of the
	 * external-image branch.
	 */
	String url_img = "";
	/**
	 * Filesystem path of the PNG saved by createInternalIcon. When it is non-empty, getRemoteView
	 * decodes this file instead of loading url_img or the resource.
	 */
	String internal_img = "";

	/**
	 * false selects the 24-hour pattern "H:mm" and makes each clock render force am_pm to false.
	 * true selects "h:mm", where am_pm decides whether the marker is shown.
	 */
	boolean type_heure = false;
	boolean am_pm = false;
	/**
	 * Only stored and persisted here. The render methods work on the local value returned by
	 * getState(context), which shadows this field inside getRemoteView and getWidgetView.
	 */
	int state = 1;

	/**
	 * 0 marks the leftmost cell. It selects the left rounded indicator variants ("rl", "tl") and
	 * the left half in getMixedView, and it feeds the saved icon's file name.
	 */
	int position = 0;
	/**
	 * Number spliced into indicator drawable names, e.g. 3 gives "b3_on" or "tc3_mid". When no
	 * drawable of that name exists, a base image tinted with custom_bottom_color is used instead.
	 */
	int bottom_color = 7;
	/**
	 * 0 means white, 1 black, and any other value custom_icon_color (2 is the value the icon code
	 * tests for). It applies to clock digits, AM/PM text and resource icons.
	 */
	int icon_color = 0;
	int blur_color = Color.parseColor("#33B5E5");
	/**
	 * 1 passes finished icons and clock bitmaps through Globals.setOutterBlur with blur_color; any
	 * other value leaves them unblurred.
	 */
	int blur_mode = 0;
	/**
	 * Tint for the fallback indicator bitmap, used only when getIdentifier finds no drawable for
	 * bottom_color.
	 */
	int custom_bottom_color = Color.parseColor("#33B5E5");
	int custom_icon_color = Color.parseColor("#33B5E5");
	int label_color = Color.WHITE;
	/**
	 * Indicator style: 0 hides the indicator, 1 to 4 pick drawable families in the switch
	 * statements of each render method, and 2 and 3 also get centred scaling. Other values leave
	 * the indicator untouched.
	 */
	int type_ind = 4;
	/**
	 * With rounded corners, marks the rightmost cell so the "rr"/"tr" variants are chosen. It is
	 * checked only after is_alone and position 0.
	 */
	boolean is_last = false;
	/**
	 * Takes precedence over position and is_last when choosing rounded indicator variants, giving
	 * the fully rounded "r"/"t" shapes.
	 */
	boolean is_alone = false;

	/**
	 * Hides the icon view in every render path except getMixedView.
	 */
	boolean hide_icons = false;
	/**
	 * When true, getInternalIcon and getWidgetView never grey the icon. It is set to true as a
	 * side effect whenever the state is unknown and by createInternalIcon, and it stays set on the
	 * instance.
	 */
	boolean highlight = false;
	/**
	 * The label is hidden only when this is true and showlabel is false, so ids that force
	 * showlabel always show text.
	 */
	boolean hide_labels = true;
	boolean singlelinelabels = true;
	/**
	 * Applies only to images loaded from url_img. The tint is custom_icon_color when icon_color is
	 * 2, otherwise white.
	 */
	boolean addFilter = false;
    boolean rounded_corner = true;
	/**
	 * Substituted when getState returns -1: true acts as state 1 (on), false as state 0 (off).
	 */
	boolean defaultstate = true;

	/**
	 * -1 or any non-positive value keeps the layout's own text size; positive values are passed to
	 * setTextSize. getMixedView may overwrite it with 15.
	 */
	private int sizelabel=-1;
	/**
	 * Asset font name without extension; ".ttf" is appended when loading. Empty selects
	 * Typeface.DEFAULT.
	 */
	private String font = "";
	/**
	 * Cache filled by getIcon and emptied by clearIcon. It does not track later changes to colours
	 * or state, so callers must clear it after such changes.
	 */
	private Bitmap bitmap=null;

    /**
     * Leaves every field at its declared default; deserialize can then populate the instance.
     */
    public Toggle() {
	}

	/**
	 * Sets only id, icon, text and summary; every styling field keeps its default and no state is
	 * read.
	 */
	public Toggle(int id, int icon, String text, int summary) {
		super();
		this.id = id;
		this.icon = icon;
		this.text = text;
		this.summary = summary;
	}

	/**
	 * Label and summary come from the MyButtons arrays at index id, so id must be a valid index
	 * there. icon is not assigned here. The value returned by getState(c) is discarded.
	 */
	public Toggle(int id, Context c) {
		this.id = id;
		this.text = c.getString(MyButtons.text[id]);
		this.summary = MyButtons.summary[id];
		getState(c);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getText() {
		return this.text;
	}
	/**
	 * Same precedence as every render path: a non-empty custom_text wins, then a non-empty stext,
	 * else text. For example, custom_text "" and stext "Net" give "Net".
	 */
	public String getLabel() {
		
		return ((custom_text != null && !custom_text.equals("")) ? custom_text : (stext != null && !stext.equals("") ? stext : text));
    }
	/**
	 * Fills one half of an already inflated RelativeLayout and returns that same layout. Id 53
	 * draws the clock, id 62 only hides one side, and every other id shows the left or right half
	 * chosen by position with its icon and label.
	 */
	public RelativeLayout getMixedView(Context context,RelativeLayout relativeLayout) {
		
		// Clock branch. The time is rasterised with Paint into a bitmap so the chosen font asset
		// can be used, while the date goes into a TextView.
		if (id == 53) {

			String pattern_heure = "H:mm";
			Date date=new Date();
			SimpleDateFormat am_pmformat=null;
			// Forcing am_pm off in 24-hour mode hides the marker even if the saved setting was on;
			// the change persists on the instance.
			if (!type_heure) {
				pattern_heure = "H:mm";
				am_pm=false;
			} else {
				pattern_heure = "h:mm";
			}
			// Pattern "a" yields only the locale's AM/PM marker for the current time.
			am_pmformat = new SimpleDateFormat("a");

			// Unlike getView, an invalid dformat is not caught here, so the
			// IllegalArgumentException from SimpleDateFormat leaves this method.
			SimpleDateFormat dateformat = new SimpleDateFormat(dformat);

			SimpleDateFormat heureformat = new SimpleDateFormat(pattern_heure);

			if (am_pm) {
				((TextView) relativeLayout.findViewById(R.id.am_pm)).setText(am_pmformat.format(date));
                relativeLayout.findViewById(R.id.am_pm).setVisibility(View.VISIBLE);
			} else {
                relativeLayout.findViewById(R.id.am_pm).setVisibility(View.GONE);
			}

			Paint paint = new Paint();
			Rect bounds = new Rect();
			// Here a clock_size below 4 means 105, so 3 draws at 105 while 4 draws at 4.
			int taille = (this.clock_size < 4 ? 105 : this.clock_size);
			paint.setTextSize(taille);
			paint.setAntiAlias(true);
			if (this.font.equals("")) {
				paint.setTypeface(Typeface.DEFAULT);
			} else {
				// For example, font "digital" loads assets/digital.ttf; a missing asset makes
				// createFromAsset throw.
				paint.setTypeface(Typeface.createFromAsset(context.getAssets(),this.font + ".ttf"));
			}
			// showlabel, not hide_labels, controls the date line in this layout.
			if (isShowlabel())
                relativeLayout.findViewById(R.id.date).setVisibility(View.VISIBLE);
			else
                relativeLayout.findViewById(R.id.date).setVisibility(View.GONE);

			paint.setStyle(Paint.Style.FILL);
			// Measures the formatted time so the bitmap can be sized to the text. For example,
			// bounds of 200x75 give a 210x78 bitmap below.
			paint.getTextBounds(heureformat.format(date), 0, heureformat.format(date).length(),bounds);

			// The extra 10 pixels of width and 3 of height leave a margin so glyph edges are not
			// clipped.
			Bitmap mybitmap = Bitmap.createBitmap(bounds.width() + 10,bounds.height() + 3, Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(mybitmap);
			// icon_color 0 gives white, 1 black, anything else custom_icon_color. The AM/PM
			// TextView below uses the same chain.
			paint.setColor((this.icon_color == 0 ? Color.WHITE: this.icon_color == 1 ? Color.BLACK : this.custom_icon_color));
			// The baseline is placed at y = bounds.height() with x = 0, so the text's measured
			// height fits between the top edge and the baseline.
			c.drawText(heureformat.format(date), 0, bounds.height(), paint);


			if (mybitmap != null) {
				((ImageView) relativeLayout.findViewById(R.id.heure)).setImageBitmap(mybitmap);
			}

			((TextView) relativeLayout.findViewById(R.id.am_pm)).setTextColor((this.icon_color == 0 ? Color.WHITE: this.icon_color == 1 ? Color.BLACK : this.custom_icon_color));
			try
			{
			
				// A positive sizelabel is applied to the date view. If setTextSize throws, the
				// catch stores 15 in sizelabel, so later renders also use 15.
				if (sizelabel>0)
					((TextView) relativeLayout.findViewById(R.id.date)).setTextSize(sizelabel);
			}
			catch (Exception e) {
				sizelabel=15;
				((TextView) relativeLayout.findViewById(R.id.date)).setTextSize(sizelabel);
			}
			((TextView) relativeLayout.findViewById(R.id.date)).setTextColor(label_color);
			((TextView) relativeLayout.findViewById(R.id.date)).setText(dateformat.format(date));
		} else if (62 == id) {

			// For id 62 only the visibility changes: position 0 hides the left half, any other
			// position hides the right half. No icon or label is set.
			if (this.position == 0) {

                relativeLayout.findViewById(R.id.left).setVisibility(View.GONE);

			} else {
                relativeLayout.findViewById(R.id.right).setVisibility(View.GONE);

			}

		} else {
			// The return value is ignored; the call only runs before the icon is built, and
			// getMixedIcon repeats it.
			getState(context,true);
			// position 0 fills the left half, otherwise the right. Each side is made visible
			// because an earlier id 62 render may have hidden it.
			if (this.position == 0) {

				relativeLayout.findViewById(R.id.left).setVisibility(View.VISIBLE);
				((ImageView) relativeLayout.findViewById(R.id.image_left)).setImageBitmap(getMixedIcon(context));

				// Without showlabel the text is emptied rather than hidden, so the TextView keeps
				// its visibility.
				if (showlabel) {

					((TextView) relativeLayout.findViewById(R.id.text_left)).setText(getLabel());
					((TextView) relativeLayout.findViewById(R.id.text_left)).setTextColor(this.label_color);
				}
				else
					((TextView) relativeLayout.findViewById(R.id.text_left)).setText("");

			}
			else {
                relativeLayout.findViewById(R.id.right).setVisibility(View.VISIBLE);
				((ImageView) relativeLayout.findViewById(R.id.image_right)).setImageBitmap(getMixedIcon(context));
				
				if (showlabel) {
						
						((TextView) relativeLayout.findViewById(R.id.text_right)).setText(getLabel());
						((TextView) relativeLayout.findViewById(R.id.text_right)).setTextColor(this.label_color);
				}
				else
					((TextView) relativeLayout.findViewById(R.id.text_right)).setText("");
					
				

			}

		}
		
		// The caller's layout is modified in place; the return value is that same object.
		return relativeLayout;
	}
	
	/**
	 * Builds an in-app preview of the toggle. Unlike getRemoteView and getWidgetView, the
	 * indicator here always uses the "_on" drawables whatever the state, and no click handling is
	 * attached.
	 */
	public LinearLayout getView(Context context) {
		LinearLayout v = new LinearLayout(context);
		// is_celcius picks between the two clock layouts; the same choice appears in getRemoteView
		// and getWidgetView.
		if (id == 53) {// CLOCK TEXT CREATION

			if (is_celcius) {
				LinearLayout.inflate(context, com.fenrodex.R.layout.toggle2_view,
						v);
			} else {
				LinearLayout.inflate(context, com.fenrodex.R.layout.toggle2v_view,
						v);
			}

		} else {
			LinearLayout.inflate(context, com.fenrodex.R.layout.toggle_view, v);
		}

		// Applied before the text is set. A non-positive sizelabel leaves the layout's own size.
		if (sizelabel>0)
			((TextView) v.findViewById(R.id.toggle_txt)).setTextSize(sizelabel);

		// The state value is discarded; the indicator below does not depend on it.
		this.getState(context);

		if (custom_text != null && !custom_text.equals("")) {
			((TextView) v.findViewById(R.id.toggle_txt)).setText(custom_text);
		} else if (stext != null && !stext.equals("")) {
			((TextView) v.findViewById(R.id.toggle_txt)).setText(stext);
		} else {
			((TextView) v.findViewById(R.id.toggle_txt)).setText(this.text);
		}

		// Non-clock ids get an icon image; id 53 goes to the clock branch at the else below.
		if (id != 53)// CLOCK TEXT NOT DRAW
		{
			
			Bitmap b = null;
			ImageView im = (ImageView) v.findViewById(R.id.toggle_img);

			// A URI without the "widgetsoid_" marker is treated as a user image. It is loaded
			// through MediaStore and copied to a mutable ARGB_8888 bitmap before filtering. Any
			// exception, including a null result from getBitmap, is printed and leaves the image
			// view unchanged.
			if (!url_img.equals("")  && !url_img.contains("widgetsoid_") ) {
			    b = null;
				Uri imageUri = Uri.parse(url_img);
				try {
					b = MediaStore.Images.Media.getBitmap(context.getContentResolver(),imageUri);
					b = b.copy(Bitmap.Config.ARGB_8888, true);
					// Only this external path honours addFilter; the resource path below tints by
					// icon_color instead.
					if (addFilter) {
						b = Globals.addColorFilter(context, b,icon_color == 2 ? custom_icon_color : Color.WHITE);

					}
					if (blur_mode == 1) {
						b = Globals.setOutterBlur(b, blur_color, 5);

					}
					im.setImageBitmap(b);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				
				b=null;
				// The URI is tried first, and a failure falls back to the icon resource. That
				// resource must be a BitmapDrawable, or the cast throws.
				if (!url_img.equals("") ) {
					Uri imageUri = Uri.parse(url_img);

					try {
						b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} 
					if ( url_img.equals("") || b==null )
					b = ((BitmapDrawable) context.getResources().getDrawable(
							icon)).getBitmap();

				// The copy gives a mutable ARGB_8888 bitmap for the colouring calls that follow.
				b = b.copy(Bitmap.Config.ARGB_8888, true);
				// icon_color 0 leaves the resource's own colours in this preview, whereas
				// getInternalIcon tints it white.
				if (icon_color == 1)
					b = Globals.getBitmapColoredIcone(context, Color.BLACK, b,false);

				if (icon_color == 2)
					b = Globals.getBitmapColoredIcone(context,
							this.custom_icon_color, b,false);

				if (blur_mode == 1)
					b = Globals.setOutterBlur(b, blur_color, 5);
				if (b != null) {
					im.setImageBitmap(b);
				}

			}

		} else {

			Date date = new Date();
			SimpleDateFormat am_pmformat;
			String pattern_heure = "H:mm";
			am_pmformat = new SimpleDateFormat("a");

			// Same 12/24-hour rule as in getMixedView, including the forced am_pm reset.
			if (!type_heure) {
				pattern_heure = "H:mm";
				am_pm=false;
			} else {
				pattern_heure = "h:mm";
			}

			date.setTime(System.currentTimeMillis());

			if (am_pm) {
				((TextView) v.findViewById(R.id.am_pm)).setText(am_pmformat
						.format(date));
				v.findViewById(R.id.am_pm).setVisibility(View.VISIBLE);
			} else {
				((TextView) v.findViewById(R.id.am_pm)).setText("");
				v.findViewById(R.id.am_pm).setVisibility(View.GONE);

			}

			SimpleDateFormat heureformat = new SimpleDateFormat(
					pattern_heure);

			Paint paint = new Paint();
			Rect bounds = new Rect();
			// Same rule as in getRemoteView: 0 gives 50, and any other value, including 1 to 3, is
			// used as given, unlike getMixedView.
			int taille = (this.clock_size == 0 ? 50 : this.clock_size);
			paint.setTextSize(taille);
			paint.setAntiAlias(true);
			if (this.font.equals("")) {
				paint.setTypeface(Typeface.DEFAULT);
			} else {
				paint.setTypeface(Typeface.createFromAsset(context.getAssets(),
						this.font + ".ttf"));
			}

			paint.setStyle(Paint.Style.FILL);
			paint.getTextBounds(heureformat.format(date), 0,
					heureformat.format(date).length(), bounds);

			Bitmap mybitmap = Bitmap.createBitmap(bounds.width() + 10,
					bounds.height() + 3, Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(mybitmap);

			if (this.icon_color == 0) {
				((TextView) v.findViewById(R.id.am_pm))
						.setTextColor(Color.WHITE);
				paint.setColor(Color.WHITE);
			} else {
				if (this.icon_color == 1) {
					((TextView) v.findViewById(R.id.am_pm))
							.setTextColor(Color.BLACK);
					paint.setColor(Color.BLACK);

				} else {

					((TextView) v.findViewById(R.id.am_pm))
							.setTextColor(this.custom_icon_color);
					paint.setColor(this.custom_icon_color);

				}

			}

			// Baseline at bounds.height(), as in getMixedView, so the measured text fits above it.
			c.drawText(heureformat.format(date), 0, bounds.height(), paint);

			// Blur is applied after drawing so the glow surrounds the painted digits.
			if (blur_mode == 1) {

				mybitmap = Globals.setOutterBlur(mybitmap, blur_color, 5);
			}

			if (mybitmap != null) {
				ImageView im = (ImageView) v.findViewById(R.id.toggle_img);
				im.setImageBitmap(mybitmap);
			}

			SimpleDateFormat format;
			// SimpleDateFormat rejects an invalid pattern with IllegalArgumentException. The catch
			// shows a toast and stores "dd/MM/y" back into dformat, so the fix persists to later
			// renders and serialise.
			try {
				format = new SimpleDateFormat(dformat);
			} catch (Exception e) {
				Toast.makeText(context, "Wrong date format", Toast.LENGTH_LONG)
						.show();
				format = new SimpleDateFormat("dd/MM/y");
				dformat = "dd/MM/y";
			}

			((TextView) v.findViewById(R.id.toggle_txt)).setText(format
					.format(date));
		}

		ImageView ind = (ImageView) v.findViewById(R.id.toggle_ind);

		// These ids always show their label. The assignment mutates showlabel on the instance, so
		// it is also persisted by serialise.
		if (this.id == 32 || this.id == 33 || this.id == 34 || this.id == 35
				|| this.id == 52 || this.id == 51)
			this.showlabel = true;

		if (this.hide_icons) {
			v.findViewById(R.id.toggle_img).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.toggle_img).setVisibility(View.VISIBLE);
		}

		// For example, hide_labels true and showlabel false hides the text; showlabel true shows
		// it regardless of hide_labels.
		if (this.hide_labels && !this.showlabel) {
			
				
				v.findViewById(R.id.toggle_txt).setVisibility(View.GONE);

		
		} else {
				
			v.findViewById(R.id.toggle_txt).setVisibility(View.VISIBLE);
		}

		if (this.singlelinelabels) {
			((TextView) v.findViewById(R.id.toggle_txt)).setSingleLine(true);
		} else {
			((TextView) v.findViewById(R.id.toggle_txt)).setSingleLine(false);
		}

		((TextView) v.findViewById(R.id.toggle_txt))
				.setTextColor(this.label_color);


		// resID keeps -1 when type_ind is 0 or unrecognised, which skips the image update at the
		// end. It becomes 0 when getIdentifier finds no drawable, and then the tinted bitmap b is
		// used.
		int resID=-1;
		Bitmap b=null;
		// Each case builds a drawable name from a prefix, bottom_color and "_on". For example,
		// type_ind 3 with bottom_color 2 looks up "c2_on".
		switch (this.type_ind) {

		case 0:
			ind.setVisibility(View.GONE);
			break;
		case 1:

			// Square corners always use the centre piece "b<n>_on". A missing name falls back to
			// b7_on tinted with custom_bottom_color.
			if (!rounded_corner) {
				resID = context.getResources().getIdentifier(
						"b" + bottom_color + "_on", "drawable",
						context.getPackageName());
				if (resID==0)
				b = Globals.getBitmapColoredIcone(context, this.custom_bottom_color,R.drawable.b7_on,false);
				
			} else {
				// The checks run in order: alone, then leftmost, then last, else centre. A cell at
				// position 0 that is also last and not alone therefore gets the left variant
				// "rl<n>_on".
				if (is_alone)
					resID = context.getResources().getIdentifier(
							"r" + bottom_color + "_on", "drawable",
							context.getPackageName());
				else if (this.position == 0 && !is_alone)
					resID = context.getResources().getIdentifier(
							"rl" + bottom_color + "_on", "drawable",
							context.getPackageName());
				else if (this.is_last)
					resID = context.getResources().getIdentifier(
							"rr" + bottom_color + "_on", "drawable",
							context.getPackageName());
				else
					resID = context.getResources().getIdentifier(
							"b" + bottom_color + "_on", "drawable",
							context.getPackageName());

				if (resID==0)
					b = Globals.getBitmapColoredIcone(context, this.custom_bottom_color,R.drawable.b7_on,false);

			}
			break;
		// Type 2 uses one shape per corner style, "b" or "r", with no dependence on position.
		case 2:

			if (!rounded_corner) {
				resID = context.getResources().getIdentifier(
						"b" + bottom_color + "_on", "drawable",
						context.getPackageName());
			} else {
				resID = context.getResources().getIdentifier(
						"r" + bottom_color + "_on", "drawable",
						context.getPackageName());
			}
			// Centred scaling keeps the small dot or pill from being stretched across the cell.
			ind.setScaleType(ImageView.ScaleType.CENTER);
			if (resID==0)
			b = Globals.getBitmapColoredIcone(context, this.custom_bottom_color,R.drawable.b7_on,false);
			break;

		// Type 3 ignores rounded_corner and position and uses only the "c" family.
		case 3:

			resID = context.getResources().getIdentifier(
					"c" + bottom_color + "_on", "drawable",
					context.getPackageName());
			ind.setScaleType(ImageView.ScaleType.CENTER);
			if (resID==0)
			b = Globals.getBitmapColoredIcone(context, this.custom_bottom_color,R.drawable.c7_on,false);
			break;
		// Type 4 mirrors type 1 with the "t" families: "tc" for square corners, then "t", "tl",
		// "tr" or "tc" for rounded ones.
		case 4:

			if (!rounded_corner) {
				resID = context.getResources().getIdentifier(
						"tc" + bottom_color + "_on", "drawable",
						context.getPackageName());
				if (resID==0)
					b = Globals.getBitmapColoredIcone(context, this.custom_bottom_color,R.drawable.tc7_on,false);
			} else {
				if (is_alone)
					resID = context.getResources().getIdentifier(
							"t" + bottom_color + "_on", "drawable",
							context.getPackageName());

				else if (this.position == 0 && !is_alone)
					resID = context.getResources().getIdentifier(
							"tl" + bottom_color + "_on", "drawable",
							context.getPackageName());

				else if (this.is_last)
					resID = context.getResources().getIdentifier(
							"tr" + bottom_color + "_on", "drawable",
							context.getPackageName());
				else
					resID = context.getResources().getIdentifier(
							"tc" + bottom_color + "_on", "drawable",
							context.getPackageName());
				if (resID==0)
					b = Globals.getBitmapColoredIcone(context, this.custom_bottom_color,R.drawable.tc7_on,false);

			}

			break;

		}

		// -1 leaves the indicator as inflated. A positive id sets the resource, and 0 sets the
		// tinted fallback bitmap.
		if (resID>-1)
		{
		if (resID > 0)
			ind.setImageResource(resID);
		else
			ind.setImageBitmap(b);
		}
		return v;
	}

	public int getIcon_color() {
		return icon_color;
	}

	public void setIcon_color(int icon_color) {
		this.icon_color = icon_color;
	}

	public int getCustom_icon_color() {
		return custom_icon_color;
	}

	public void setCustom_icon_color(int custom_icon_color) {
		this.custom_icon_color = custom_icon_color;
	}

	public boolean isAddFilter() {
		return addFilter;
	}

	public void setAddFilter(boolean addFilter) {
		this.addFilter = addFilter;
	}

	public int getCustom_bottom_color() {
		return custom_bottom_color;
	}

	public void setCustom_bottom_color(int custom_bottom_color) {
		this.custom_bottom_color = custom_bottom_color;
	}

	public String getCustom_text() {
		return custom_text;
	}

	public void setCustom_text(String custom_text) {
		this.custom_text = custom_text;
	}

	public int getSizeLabel() {
		return sizelabel;
	}

	public void setSizeLabel(int size) {
		sizelabel=size;
	}

	public String getUrl_img() {
		return url_img;
	}

	public void setUrl_img(String url_img) {
		this.url_img = url_img;
	}

	public int getLabel_color() {
		return label_color;
	}

	public void setLabel_color(int label_color) {
		this.label_color = label_color;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public boolean isSinglelinelabels() {
		return singlelinelabels;
	}

	public void setSinglelinelabels(boolean singlelinelabels) {
		this.singlelinelabels = singlelinelabels;
	}

	public boolean isHide_icons() {
		return hide_icons;
	}

	public void setHide_icons(boolean hide_icons) {
		this.hide_icons = hide_icons;
	}

	public boolean isHide_labels() {
		return hide_labels;
	}

	public void setHide_labels(boolean hide_labels) {
		this.hide_labels = hide_labels;
	}

	public boolean isRounded_corner() {
		return rounded_corner;
	}

	public void setRounded_corner(boolean rounded_corner) {
		this.rounded_corner = rounded_corner;
	}

	public boolean isIs_alone() {
		return is_alone;
	}

	public void setIs_alone(boolean is_alone) {
		this.is_alone = is_alone;
	}

	public int getType_ind() {
		return type_ind;
	}

	public void setType_ind(int type_ind) {
		this.type_ind = type_ind;
	}

	public int getBottom_color() {
		return bottom_color;
	}

	public void setBottom_color(int bottom_color) {
		this.bottom_color = bottom_color;
	}

	public String getStext() {
		return stext;
	}

	public void setStext(String stext) {
		this.stext = stext;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getWidget_id() {
		return widget_id;
	}

	public void setWidget_id(int widget_id) {
		this.widget_id = widget_id;
	}

	public Long getContact_id() {
		return contact_id;
	}

	public void setContact_id(Long contact_id) {
		this.contact_id = contact_id;
	}

	public String getInfos1() {
		return infos1;
	}

	public void setInfos1(String infos1) {
		this.infos1 = infos1;
	}

	public String getInfos2() {
		return infos2;
	}

	public String getDformat() {
		return dformat;
	}

	public void setDformat(String dformat) {
		this.dformat = dformat;
	}

	public void setInfos2(String infos2) {
		this.infos2 = infos2;
	}

	public boolean isIs_last() {
		return is_last;
	}

	public void setIs_last(boolean is_last) {
		this.is_last = is_last;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Reads MyButtons.summary at index id, so id must be in range; the summary field does not
	 * affect the result.
	 */
	public int getSummary() {
		return MyButtons.summary[this.id];
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isType_heure() {
		return type_heure;
	}

	public void setType_heure(boolean type_heure) {
		this.type_heure = type_heure;
	}

	public boolean isAm_pm() {
		return am_pm;
	}

	public void setAm_pm(boolean am_pm) {
		this.am_pm = am_pm;
	}
	public boolean isDefaultstate() {
		return defaultstate;
	}

	public void setDefaultstate(boolean defaultstate) {
		this.defaultstate = defaultstate;
	}
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Orders toggles by the sign of their texts' compareTo, reversed; equal texts count as equal.
	 */
	@Override
	public int compare(Toggle s1, Toggle s2) {
		// compareTo is called twice on the same pair. For example, "Wifi" against "Bluetooth"
		// compares positive, so this returns -1 and "Wifi" sorts first.
		return s1.getText().compareTo(s2.getText()) > 0 ? -1 : (s1.getText()
				.compareTo(s2.getText()) < 0 ? 1 : 0);
	}

	@Override
	public Toggle clone() {
		// super.clone() cannot throw here because the class implements Cloneable, so a non-null
		// shallow copy is returned.
		Toggle myto = null;
		try {
			myto = (Toggle) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return myto;
	}

	
	/**
	 * Returns the cached bitmap when present. Otherwise it builds one once and caches it until
	 * clearIcon, regardless of later changes to state or colours.
	 */
	public Bitmap getIcon(Context context) {
		Bitmap b=null;
		
		if (bitmap!=null)
		{
			b=bitmap;
		}
		else
		{
			
			// A user image is tried first, with the resource-based icon as fallback. A
			// "widgetsoid_" URI, or an empty one, goes straight to getInternalIcon.
			if (!url_img.equals("")  && !url_img.contains("widgetsoid_"))
			{
				b = getExternalIcon(context);
				if (b == null)
					b = getInternalIcon(context);
			}
			  else
			  	b = getInternalIcon(context);
			
			// A null result is also stored, so the next call repeats the work.
			bitmap=b;
			
		}
		
		return b;
	}



	/**
	 * Builds the home-screen RemoteViews. Views can only be changed through RemoteViews setters
	 * here, so sizes and single-line mode go through setFloat and setBoolean by method name. The
	 * indicator depends on the current state, and a click on R.id.btn fires a broadcast
	 * PendingIntent.
	 */
	public RemoteViews getRemoteView(Context context) {
		RemoteViews v;
		// Types 2 and 3 need the "_ind" layout variants, which match the centred indicator that
		// getWidgetView sets with setScaleType.
		if (type_ind == 2 || type_ind == 3) {
			if (id == 53) {
				if (is_celcius) {
					v = new RemoteViews(context.getPackageName(), R.layout.toggle2_view_ind);
				} else {
					v = new RemoteViews(context.getPackageName(), R.layout.toggle2v_view_ind);
				}

			} else {
				v = new RemoteViews(context.getPackageName(), R.layout.toggle_view_ind);
			}
		} else {
			if (id == 53) {
				if (is_celcius) {
					v = new RemoteViews(context.getPackageName(), R.layout.toggle2_view);
				} else {
					v = new RemoteViews(context.getPackageName(), R.layout.toggle2v_view);
				}

			} else {
				v = new RemoteViews(context.getPackageName(), R.layout.toggle_view);
			}
		}

		// setFloat calls TextView.setTextSize(float) on the widget's host side, so the value is in
		// scaled pixels.
		if (sizelabel>0)
			v.setFloat(R.id.toggle_txt,"setTextSize", sizelabel);
		

		if (this.hide_icons) {
			v.setViewVisibility(R.id.toggle_img, View.GONE);

		} else {
			v.setViewVisibility(R.id.toggle_img, View.VISIBLE);

		}

		// Same forced-label ids as in getView; the showlabel field is mutated.
		if (this.id == 32 || this.id == 33 || this.id == 34 || this.id == 35
				|| this.id == 52 || this.id == 51)
			this.showlabel = true;

		if (this.hide_labels && !this.showlabel) {

				v.setViewVisibility(R.id.toggle_txt, View.GONE);

		}else {
			
			v.setViewVisibility(R.id.toggle_txt, View.VISIBLE);
		}
	
		
		v.setTextColor(R.id.toggle_txt, label_color);

		if (this.singlelinelabels) {
			v.setBoolean(R.id.toggle_txt, "setSingleLine", true);

		} else {
			v.setBoolean(R.id.toggle_txt, "setSingleLine", false);

		}

		// This local shadows the state field for the rest of the method.
		int state = getState(context);

		// -1 means unknown state: fall back to the configured default
		if (state == -1) {
			// Setting highlight makes getInternalIcon, called below, skip greying. The flag stays
			// true on the instance afterwards.
			this.highlight = true;

			if (this.defaultstate) {
				state=1;
			} else {
				state=0;
			}

		}



		if (custom_text != null && !custom_text.equals("")) {
			v.setTextViewText(R.id.toggle_txt, custom_text);
		} else if (stext != null && !stext.equals("")) {
			v.setTextViewText(R.id.toggle_txt, stext);
		} else {
			v.setTextViewText(R.id.toggle_txt, this.text);
		}

		if (id != 53)// CLOCK TEXT NOT DRAW
		{

			Bitmap b = null;

			// The external branch still prefers internal_img, the saved PNG, over reloading the
			// URI. decodeFile returns null for an unreadable path, which clears the image.
			if (!url_img.equals("") && !url_img.contains("widgetsoid_")) {

				if (!internal_img.equals(""))
					v.setImageViewBitmap(R.id.toggle_img, BitmapFactory.decodeFile(internal_img));

				else {

						// Fallback order: the filtered external image, then getInternalIcon, then
						// the raw resource id.
						b = getExternalIcon(context);
					if (b != null) {
						v.setImageViewBitmap(R.id.toggle_img, b);
					} else {
						b = getInternalIcon(context);

						if (b != null) {
							v.setImageViewBitmap(R.id.toggle_img, b);
						} else 
							v.setImageViewResource(R.id.toggle_img, icon);
						

					}
				}
			} else  {
				// The built-in path also prefers internal_img when set, then the coloured resource
				// bitmap, then the raw resource id.
				if (!internal_img.equals(""))
					v.setImageViewBitmap(R.id.toggle_img, BitmapFactory.decodeFile(internal_img));
				else {
					b = getInternalIcon(context);

					if (b != null) {
						v.setImageViewBitmap(R.id.toggle_img, b);
					} else 
						v.setImageViewResource(R.id.toggle_img, icon);
					
				}
			}
		} else {

			Date date = new Date();
			SimpleDateFormat am_pmformat;
			String pattern_heure = "H:mm";
			am_pmformat = new SimpleDateFormat("a");

			// Same 12/24-hour rule as getView, including the forced am_pm reset.
			if (!type_heure) {
				pattern_heure = "H:mm";
				am_pm=false;
			} else {
				pattern_heure = "h:mm";
			}

			date.setTime(System.currentTimeMillis());

			if (am_pm) {
				v.setTextViewText(R.id.am_pm, am_pmformat.format(date));
				v.setViewVisibility(R.id.am_pm, View.VISIBLE);
			} else {
				v.setTextViewText(R.id.am_pm, "");
				v.setViewVisibility(R.id.am_pm, View.GONE);

			}

			SimpleDateFormat heureformat = new SimpleDateFormat(
					pattern_heure);

			Paint paint = new Paint();
			Rect bounds = new Rect();
			// A clock_size of 0 means 50.
			int taille = (this.clock_size == 0 ? 50 : this.clock_size);
			paint.setTextSize(taille);
			paint.setAntiAlias(true);
			if (this.font.equals("")) {
				paint.setTypeface(Typeface.DEFAULT);
			} else {
				paint.setTypeface(Typeface.createFromAsset(context.getAssets(),
						this.font + ".ttf"));
			}

			paint.setStyle(Paint.Style.FILL);
			paint.getTextBounds(heureformat.format(date), 0,
					heureformat.format(date).length(), bounds);

			Bitmap mybitmap = Bitmap.createBitmap(bounds.width() + 10,
					bounds.height() + 3, Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(mybitmap);

			if (this.icon_color == 0) {
				v.setTextColor(R.id.am_pm,
						Color.WHITE);
				paint.setColor(Color.WHITE);
			} else {
				if (this.icon_color == 1) {
					v.setTextColor(R.id.am_pm, Color.BLACK);
					paint.setColor(Color.BLACK);

				} else {

					v.setTextColor(R.id.am_pm, this.custom_icon_color);
					paint.setColor(this.custom_icon_color);

				}

			}

			c.drawText(heureformat.format(date), 0, bounds.height(), paint);

			if (blur_mode == 1) {

				mybitmap = Globals.setOutterBlur(mybitmap, blur_color, 5);
			}

			if (mybitmap != null) {
				v.setImageViewBitmap(R.id.toggle_img, mybitmap);
			}

			// Unlike getView, an invalid dformat is not caught here and the exception leaves the
			// method.
			SimpleDateFormat format = new SimpleDateFormat(dformat);
			v.setTextViewText(R.id.toggle_txt, format.format(date));
		}

		// Visibility is set to VISIBLE first so that only type 0 ends up hidden.
		int resID = -1;
		Bitmap b= null;
		v.setViewVisibility(R.id.toggle_ind, View.VISIBLE);
		switch (type_ind) {
		case 0:

			v.setViewVisibility(R.id.toggle_ind, View.GONE);
			break;

		case 1:
			// State 0 uses fixed "off" drawables, 1 the "_on" family, and 2 to 5 the "_mid"
			// family. Any other state leaves resID at -1.
			switch (state) {
			// Off drawables are compiled resources, so this case never reaches the resID==0
			// fallback.
			case 0:

				if (!rounded_corner) {
					resID = R.drawable.appwidget_settings_ind_off_c;
				} else {
					if (is_alone)
						resID = R.drawable.appwidget_circle_off;
					else if (this.position == 0 && !is_alone)
						resID = R.drawable.appwidget_settings_ind_off_l;
					else if (this.is_last)
						resID = R.drawable.appwidget_settings_ind_off_r;
					else
						resID = R.drawable.appwidget_settings_ind_off_c;


				}
				break;
			// Square corners always use "b<n>_on". For rounded corners, the same order as in
			// getView applies: alone, leftmost, last, then centre.
			case 1:

				if (!rounded_corner) {
					resID = context
							.getResources()
							.getIdentifier("b" + bottom_color + "_on",
									"drawable", context.getPackageName());
					if (resID==0)
					b = Globals.getBitmapColoredIcone(context,
							this.custom_bottom_color, R.drawable.b7_on,false);
					
				} else {
					if (is_alone)
						resID = context.getResources().getIdentifier(
								"r" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else if (this.position == 0 && !is_alone)
						resID = context.getResources().getIdentifier(
								"rl" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else if (this.is_last)
						resID = context.getResources().getIdentifier(
								"rr" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else
						resID = context.getResources().getIdentifier(
								"b" + bottom_color + "_on", "drawable",
								context.getPackageName());

				
				}
				break;

			// Intermediate states use the "_mid" names. The square-corner fallback passes true to
			// getBitmapColoredIcone, as for the other non-on states.
			case 2:
			case 3:
			case 4:
			case 5:
				if (!rounded_corner) {
					resID = context
							.getResources()
							.getIdentifier("b" + bottom_color + "_mid",
									"drawable", context.getPackageName());
					if (resID==0)
					b = Globals.getBitmapColoredIcone(context,
							this.custom_bottom_color, R.drawable.b7_on,true);
				} else {
					if (is_alone)
						resID = context.getResources().getIdentifier(
								"r" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else if (this.position == 0 && !is_alone)
						resID = context.getResources().getIdentifier(
								"rl" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else if (this.is_last)
						resID = context.getResources().getIdentifier(
								"rr" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else
						resID = context.getResources().getIdentifier(
								"b" + bottom_color + "_mid", "drawable",
								context.getPackageName());

				}
				break;
			}

			// Runs after the inner switch and replaces any bitmap built there. The last argument
			// is true for every state other than 1. For example, state 3 with no "b9_mid" yields
			// b7_on tinted with custom_bottom_color and true.
			if (resID==0)
			b = Globals.getBitmapColoredIcone(context,
					this.custom_bottom_color, R.drawable.b7_on,state != 1);
			break;
		case 2:
			// Off drawables are fixed; on and intermediate states share the "_on" shapes.
			if (state == 0) {
				if (!rounded_corner) {

					resID = R.drawable.appwidget_settings_ind_off_c;
				} else
					resID = R.drawable.appwidget_circle_off;
			} else if (!rounded_corner) {
				resID = context
						.getResources()
						.getIdentifier("b" + bottom_color + "_on", "drawable",
								context.getPackageName());
			} else {
				resID = context
						.getResources()
						.getIdentifier("r" + bottom_color + "_on", "drawable",
								context.getPackageName());
			}

			// The fallback shape follows rounded_corner: b7_on for square corners, r7_on for
			// rounded ones.
			if (resID==0)
			{
			if (!rounded_corner) 
				b = Globals.getBitmapColoredIcone(context,this.custom_bottom_color, R.drawable.b7_on,false);
			 else 
				b = Globals.getBitmapColoredIcone(context,this.custom_bottom_color, R.drawable.r7_on,false);
			 

			}
			break;

		case 3:
			if (state == 0)
				resID = R.drawable.round_circle_off;
			else
				resID = context
						.getResources()
						.getIdentifier("c" + bottom_color + "_on", "drawable",
								context.getPackageName());

				// For state 0, resID is a fixed drawable, so this check matters only when the
				// "c<n>_on" lookup fails.
				if (resID==0)
				b = Globals.getBitmapColoredIcone(context,
						this.custom_bottom_color, R.drawable.c7_on,false);
			break;
		case 4:

			// Mirrors type 1 with the "t" families. There is no fallback after the inner switch,
			// so a missing name leaves b only where a square-corner branch set it.
			switch (state) {
			case 0:

				if (!rounded_corner) {
					resID = R.drawable.t_off_c;
				} else {
					if (is_alone)
						resID = R.drawable.t_off;
					else if (this.position == 0 && !is_alone)
						resID = R.drawable.t_off_l;
					else if (this.is_last)
						resID = R.drawable.t_off_r;
					else
						resID = R.drawable.t_off_c;

				}
				break;
			case 1:

				if (!rounded_corner) {
					resID = context
							.getResources()
							.getIdentifier("tc" + bottom_color + "_on",
									"drawable", context.getPackageName());
					if (resID==0)
					b = Globals.getBitmapColoredIcone(context,
							this.custom_bottom_color, R.drawable.tc7_on,false);
				} else {
					if (is_alone)
						resID = context.getResources().getIdentifier(
								"t" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else if (this.position == 0 && !is_alone)
						resID = context.getResources().getIdentifier(
								"tl" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else if (this.is_last)
						resID = context.getResources().getIdentifier(
								"tr" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else
						resID = context.getResources().getIdentifier(
								"tc" + bottom_color + "_on", "drawable",
								context.getPackageName());

				}
				break;

			case 2:
			case 3:
			case 4:
			case 5:
				if (!rounded_corner) {
					resID = context
							.getResources()
							.getIdentifier("tc" + bottom_color + "_mid",
									"drawable", context.getPackageName());
					if (resID==0)
					b = Globals.getBitmapColoredIcone(context,
							this.custom_bottom_color, R.drawable.tc7_on,true);
				} else {
					if (is_alone)
						resID = context.getResources().getIdentifier(
								"t" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else if (this.position == 0 && !is_alone)
						resID = context.getResources().getIdentifier(
								"tl" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else if (this.is_last)
						resID = context.getResources().getIdentifier(
								"tr" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else
						resID = context.getResources().getIdentifier(
								"tc" + bottom_color + "_mid", "drawable",
								context.getPackageName());

				}
				break;
			}

			break;

		}

		// A resolved resource wins. Otherwise the tinted bitmap is used, and b7_on is the last
		// resort so the indicator is never left empty.
		if (resID != 0) {

			v.setImageViewResource(R.id.toggle_ind, resID);
		} else if (b != null)
			v.setImageViewBitmap(R.id.toggle_ind, b);
		 else
				v.setImageViewResource(R.id.toggle_ind, R.drawable.b7_on);

		
		// PendingIntent matching ignores extras but compares action and data. A random action per
		// build keeps each toggle's PendingIntent separate despite the shared request code 0, so
		// stale extras are not reused. For example, id 6 gets an action like "60.4183…".
		Intent launchIntent = new Intent();
		launchIntent
				.setAction(id + "" + Math.random());
		// An explicit class delivers the broadcast only to MyBroadCastReceiver.
		launchIntent.setClass(context, MyBroadCastReceiver.class);
		launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		launchIntent.putExtra("infos1", infos1);
		launchIntent.putExtra("infos2", infos2);

		// Only the extras relevant to each id are attached: 29 contact data, 21 reboot mode, 1 and
		// 8 the brightness settings, 6 sound mode, and 0 and 4 openactivity.
		if (id == 29)
		{
			launchIntent.putExtra("mode", contact_mode);
			launchIntent.putExtra("contact_id", contact_id);
		}
		else if (id == 21)
			launchIntent.putExtra("rebootmode", rebootmode);
		else if (id == 1 || id == 8)
		{
			launchIntent.putExtra("brightmode", brightmode);
			launchIntent.putExtra("screenmode", screenmode);
			launchIntent.putExtra("level1", level1);
			launchIntent.putExtra("level2", level2);
			launchIntent.putExtra("level3", level3);
			launchIntent.putExtra("nblevel", nblevel);
			launchIntent.putExtra("luminosite", luminosite);
			launchIntent.putExtra("popuplum", popuplum);
		}
		else
		if (id == 6)
			launchIntent.putExtra("soundmode", soundmode);
		else
		if (id == 0 || id == 4)
			launchIntent.putExtra("openactivity", openactivity);
		
		// The data URI is just the id as text, e.g. "6". It gives the receiver the id and further
		// separates intents of different ids.
		launchIntent.setData(Uri.parse(id + ""));
		// Flags 0 means an existing matching PendingIntent is returned unchanged. The random
		// action above is what prevents such matches.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				launchIntent, 0);
		// R.id.btn is the clickable root of the toggle layouts.
		v.setOnClickPendingIntent(R.id.btn, pendingIntent);
		return v;
	}

	/**
	 * Always starts from the resource icon and ignores url_img. Ids 27 and 54 keep their original
	 * colours; the others are tinted black for icon_color 1, custom_icon_color for 2, and left
	 * as they are for 0.
	 */
	public Bitmap getMixedIcon(Context context) {
		Bitmap b=null;


		// The state result is discarded; the icon below does not depend on it.
		this.getState(context,true);
		b = ((BitmapDrawable) context.getResources().getDrawable(
					this.icon)).getBitmap();

		// getBitmap returns the resource's shared bitmap, so the mutable copy keeps colour
		// filtering from altering the cached drawable.
		b = b.copy(Bitmap.Config.ARGB_8888, true);

		if (id != 27 && id != 54) {
			b = Globals.addColorFilter(context, b, this.icon_color == 1 ? Color.BLACK : (this.icon_color == 2 ? this.custom_icon_color : Color.TRANSPARENT));
		}
		
		return b;
	}
	/**
	 * Loads url_img, or the icon resource when the URI is empty or fails, then colours it by
	 * icon_color and greys it when the toggle is off. An unknown state (-1) is replaced by
	 * defaultstate and sets highlight permanently, which in turn disables greying.
	 */
	private Bitmap getInternalIcon(Context context) {
		Bitmap b = null;
			if (!url_img.equals("") ) {
				Uri imageUri = Uri.parse(url_img);

				try {
					b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

			// The icon resource must be a BitmapDrawable, or the cast throws.
			if (url_img.equals("") || b==null )
			b = ((BitmapDrawable) context.getResources().getDrawable(
					icon)).getBitmap();


			int state = getState(context);

		if (state == -1) {
			this.highlight = true;

			if (this.defaultstate) {
				state=1;
			} else {
				state=0;
			}

		}

		
			// Grey unless the state is 1 or 2, highlight is set, or the id is 27. For example,
			// state 0 with highlight false and id 5 gives grey = true, while state 3 also gives
			// grey = true.
			boolean grey=true;
			if (state==1 || state==2)
				grey=false;
			
			if (this.highlight || this.id==27)
				grey=false;

		
		// The mutable copy lets getBitmapColoredIcone work on pixels without touching the decoded
		// source.
		b = b.copy(Bitmap.Config.ARGB_8888, true);
			
			
			
			// Here icon_color 0 tints white, unlike getView and getMixedIcon, which keep the
			// original colours for 0.
			if (this.icon_color == 0)
			b = Globals.getBitmapColoredIcone(context, Color.WHITE,	b,grey);

		if (this.icon_color == 1)
			b = Globals.getBitmapColoredIcone(context, Color.BLACK,	b,grey);

		if (this.icon_color == 2)
			b = Globals.getBitmapColoredIcone(context,
					this.custom_icon_color, b,grey);

		// Blur is applied last so it surrounds the already tinted shape.
		if (blur_mode == 1)
			b = Globals.setOutterBlur(b, blur_color, 5);
		
		return b;
		
	}
	/**
	 * Returns the filtered user image, or null when the URI cannot be opened; exceptions are
	 * printed and swallowed. The caller decides the fallback.
	 */
	private Bitmap getExternalIcon( Context context) {
		Bitmap b=null;
		
		Uri imageUri = Uri.parse(url_img);
			try {
				
				// The bitmap is copied to mutable ARGB_8888 before filters draw on it.
				b = MediaStore.Images.Media.getBitmap(context.getContentResolver(),	imageUri);
				
				
				if (b!=null)
				{
				
				b = b.copy(Bitmap.Config.ARGB_8888, true);
					if (addFilter) {
						b = Globals.addColorFilter(context, b,icon_color == 2 ? custom_icon_color : Color.WHITE);

					}
					if (blur_mode == 1) {
						b = Globals.setOutterBlur(b, blur_color, 5);

					}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		
		return b;
		
	}

	
	/**
	 * Live View version of getRemoteView for use inside the app. The state, indicator and extras
	 * logic matches it, but the click handler sends the broadcast directly instead of through a
	 * PendingIntent.
	 */
	public View getWidgetView(final Context context) {

		LinearLayout v = new LinearLayout(context);

		if (id == 53) {// CLOCK TEXT CREATION

			if (is_celcius) {
				LinearLayout.inflate(context,
						R.layout.toggle2_view, v);
			} else {
				LinearLayout.inflate(context,
						R.layout.toggle2v_view, v);
			}

		} else {
			LinearLayout.inflate(context, R.layout.toggle_view, v);
		}

		// Centres the small indicator shapes of types 2 and 3, the same role the "_ind" layouts
		// play in getRemoteView.
		if (this.type_ind == 2 || this.type_ind == 3) {
			((ImageView) v.findViewById(R.id.toggle_ind)).setScaleType(ImageView.ScaleType.CENTER);
		}

		if (sizelabel>0)
			((TextView) v.findViewById(R.id.toggle_txt)).setTextSize(sizelabel);
		
		if (this.hide_icons) {
			v.findViewById(R.id.toggle_img).setVisibility(View.GONE);

		} else {
			v.findViewById(R.id.toggle_img).setVisibility(View.VISIBLE);

		}

		if (this.id == 32 || this.id == 33 || this.id == 34 || this.id == 35
				|| this.id == 52 || this.id == 51)
			this.showlabel = true;

		if (this.hide_labels && !this.showlabel) {

			v.findViewById(R.id.toggle_txt).setVisibility(View.GONE);

		}else
			v.findViewById(R.id.toggle_txt).setVisibility(View.VISIBLE);

		((TextView) v.findViewById(R.id.toggle_txt))
				.setTextColor(this.label_color);
		if (this.singlelinelabels) {
			((TextView) v.findViewById(R.id.toggle_txt)).setSingleLine(true);
		} else {
			((TextView) v.findViewById(R.id.toggle_txt)).setSingleLine(false);

		}

		// As in getRemoteView, an unknown state becomes defaultstate and permanently sets
		// highlight.
		int state = getState(context);

		if (state == -1) {
			this.highlight = true;

			if (this.defaultstate) {
				state=1;
			} else {
				state=0;
			}

		}

		if (custom_text != null && !custom_text.equals("")) {
			((TextView) v.findViewById(R.id.toggle_txt))
					.setText(custom_text);
		} else if (stext != null && !stext.equals("")) {
			((TextView) v.findViewById(R.id.toggle_txt)).setText(stext);
		} else {
			((TextView) v.findViewById(R.id.toggle_txt)).setText(this.text);
		}

		if (id != 53)// CLOCK TEXT NOT DRAW
		{

			Bitmap b = null;

			// A null bitmap from MediaStore falls back to the resource icon. An exception, such as
			// an unreadable URI, is printed and leaves the image as inflated.
			if (!url_img.equals("") && !url_img.contains("widgetsoid_")) {
				
				Uri imageUri = Uri.parse(url_img);
				try {
					b = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
							imageUri);

					if (b!=null)
					{
						b = b.copy(Bitmap.Config.ARGB_8888, true);
						if (addFilter) {
							b = Globals.addColorFilter(
									context,
									b,
									icon_color == 2 ? this.custom_icon_color
											: Color.WHITE);

						}

						if (blur_mode == 1){
							b = Globals.setOutterBlur(b, blur_color, 5);

						}

						
						if (b != null) {
							((ImageView) v.findViewById(R.id.toggle_img))
									.setImageBitmap(b);
						}
					}
					else
					{
						((ImageView) v.findViewById(R.id.toggle_img))
						.setImageResource(icon);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				
				b=null;
				if (!url_img.equals("") ) {
					Uri imageUri = Uri.parse(url_img);

					try {
						b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} 
					if ( url_img.equals("") || b==null )
					b = ((BitmapDrawable) context.getResources().getDrawable(
							icon)).getBitmap();

				b = b.copy(Bitmap.Config.ARGB_8888, true);

				// Same greying rule as getInternalIcon: off unless the state is 1 or 2, highlight
				// is set or the id is 27.
				boolean grey=true;
				if (state==1 || state==2)
					grey=false;
				
				if (this.highlight || this.id==27)
					grey=false;
				
	

				
			
				if (this.icon_color == 0)
					b = Globals.getBitmapColoredIcone(context, Color.WHITE, b,grey);

				if (this.icon_color == 1)
					b = Globals.getBitmapColoredIcone(context, Color.BLACK,	b,grey);

				if (this.icon_color == 2)
					b = Globals.getBitmapColoredIcone(context,
							this.custom_icon_color, b,grey);

				if (blur_mode == 1)
					b = Globals.setOutterBlur(b, blur_color, 5);
				if (b != null) {
					ImageView im = (ImageView) v.findViewById(R.id.toggle_img);
					im.setImageBitmap(b);
				}

			}

		} else {

			// Clock branch identical to getView's, except that the date format below is not
			// guarded.
			Date date = new Date();
			SimpleDateFormat am_pmformat;
			String pattern_heure = "H:mm";
			am_pmformat = new SimpleDateFormat("a");

			if (!type_heure) {
				pattern_heure = "H:mm";
				am_pm=false;
			} else {
				pattern_heure = "h:mm";
			}

			date.setTime(System.currentTimeMillis());

			if (am_pm) {
				((TextView) v.findViewById(R.id.am_pm)).setText(am_pmformat
						.format(date));
				v.findViewById(R.id.am_pm).setVisibility(View.VISIBLE);
			} else {
				((TextView) v.findViewById(R.id.am_pm)).setText("");
				v.findViewById(R.id.am_pm).setVisibility(View.GONE);

			}

			SimpleDateFormat heureformat = new SimpleDateFormat(
					pattern_heure);

			Paint paint = new Paint();
			Rect bounds = new Rect();
			int taille = (this.clock_size == 0 ? 50 : this.clock_size);
			paint.setTextSize(taille);
			paint.setAntiAlias(true);
			if (this.font.equals("")) {
				paint.setTypeface(Typeface.DEFAULT);
			} else {
				paint.setTypeface(Typeface.createFromAsset(context.getAssets(),
						this.font + ".ttf"));
			}

			paint.setStyle(Paint.Style.FILL);
			paint.getTextBounds(heureformat.format(date), 0,
					heureformat.format(date).length(), bounds);

			Bitmap mybitmap = Bitmap.createBitmap(bounds.width() + 10,
					bounds.height() + 3, Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(mybitmap);

			if (this.icon_color == 0) {
				((TextView) v.findViewById(R.id.am_pm))
						.setTextColor(Color.WHITE);
				paint.setColor(Color.WHITE);
			} else {
				if (this.icon_color == 1) {
					((TextView) v.findViewById(R.id.am_pm))
							.setTextColor(Color.BLACK);
					paint.setColor(Color.BLACK);

				} else {

					((TextView) v.findViewById(R.id.am_pm))
							.setTextColor(this.custom_icon_color);
					paint.setColor(this.custom_icon_color);

				}

			}

			c.drawText(heureformat.format(date), 0, bounds.height(), paint);

			if (blur_mode == 1) {

				mybitmap = Globals.setOutterBlur(mybitmap, blur_color, 5);
			}

			if (mybitmap != null) {
				ImageView im = (ImageView) v.findViewById(R.id.toggle_img);
				im.setImageBitmap(mybitmap);
			}

			// An invalid dformat throws from here instead of falling back.
			SimpleDateFormat format = new SimpleDateFormat(dformat);
			((TextView) v.findViewById(R.id.toggle_txt))
					.setText(format.format(date));
		}

		// Indicator selection is the same as in getRemoteView.
		int resID=-1;
		Bitmap b= null;
		v.findViewById(R.id.toggle_ind).setVisibility(View.VISIBLE);
		switch (type_ind) {
		case 0:

			v.findViewById(R.id.toggle_ind).setVisibility(View.GONE);
			break;

		case 1:
			switch (state) {
			case 0:

				if (!rounded_corner) {
					resID = R.drawable.appwidget_settings_ind_off_c;
				} else {
					if (is_alone)
						resID = R.drawable.appwidget_circle_off;
					else if (this.position == 0 && !is_alone)
						resID = R.drawable.appwidget_settings_ind_off_l;
					else if (this.is_last)
						resID = R.drawable.appwidget_settings_ind_off_r;
					else
						resID = R.drawable.appwidget_settings_ind_off_c;

				}
				break;
			case 1:

				if (!rounded_corner) {
					resID = context
							.getResources()
							.getIdentifier("b" + bottom_color + "_on",
									"drawable", context.getPackageName());
					if (resID==0)
					b = Globals.getBitmapColoredIcone(context,
							this.custom_bottom_color, R.drawable.b7_on,false);
				} else {
					if (is_alone)
						resID = context.getResources().getIdentifier(
								"r" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else if (this.position == 0 && !is_alone)
						resID = context.getResources().getIdentifier(
								"rl" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else if (this.is_last)
						resID = context.getResources().getIdentifier(
								"rr" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else
						resID = context.getResources().getIdentifier(
								"b" + bottom_color + "_on", "drawable",
								context.getPackageName());

				}
				break;

			case 2:
			case 3:
			case 4:
			case 5:
				if (!rounded_corner) {
					resID = context
							.getResources()
							.getIdentifier("b" + bottom_color + "_mid",
									"drawable", context.getPackageName());
					if (resID==0)
					b = Globals.getBitmapColoredIcone(context,
							this.custom_bottom_color, R.drawable.b7_on,true);
				} else {
					if (is_alone)
						resID = context.getResources().getIdentifier(
								"r" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else if (this.position == 0 && !is_alone)
						resID = context.getResources().getIdentifier(
								"rl" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else if (this.is_last)
						resID = context.getResources().getIdentifier(
								"rr" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else
						resID = context.getResources().getIdentifier(
								"b" + bottom_color + "_mid", "drawable",
								context.getPackageName());

				}
				break;
			}

			// Replaces any bitmap set in the inner switch, greyed by passing true whenever the
			// state is not 1.
			if (resID==0)
			b = Globals.getBitmapColoredIcone(context,
					this.custom_bottom_color, R.drawable.b7_on,state != 1);

			break;
		case 2:
			if (state == 0) {
				if (!rounded_corner) {
					resID = R.drawable.appwidget_settings_ind_off_c;
				} else
					resID = R.drawable.appwidget_circle_off;
			} else if (!rounded_corner) {
				resID = context
						.getResources()
						.getIdentifier("b" + bottom_color + "_on", "drawable",
								context.getPackageName());
			} else {
				resID = context
						.getResources()
						.getIdentifier("r" + bottom_color + "_on", "drawable",
								context.getPackageName());
			}

			
			if (resID==0)
				{
				if (!rounded_corner)
				b = Globals.getBitmapColoredIcone(context,this.custom_bottom_color, R.drawable.b7_on,false);
				else
				b = Globals.getBitmapColoredIcone(context,this.custom_bottom_color, R.drawable.r7_on,false);
				 

				}
			break;

		case 3:
			if (state == 0)
				resID = R.drawable.round_circle_off;
			else
				resID = context
						.getResources()
						.getIdentifier("c" + bottom_color + "_on", "drawable",
								context.getPackageName());

			if (resID==0)
			b = Globals.getBitmapColoredIcone(context,
					this.custom_bottom_color, R.drawable.c7_on,false);
		
			break;
		case 4:

			switch (state) {
			case 0:

				if (!rounded_corner) {
					resID = R.drawable.t_off_c;
				} else {
					if (is_alone)
						resID = R.drawable.t_off;
					else if (this.position == 0 && !is_alone)
						resID = R.drawable.t_off_l;
					else if (this.is_last)
						resID = R.drawable.t_off_r;
					else
						resID = R.drawable.t_off_c;
				}
				break;
			case 1:

				if (!rounded_corner) {
					resID = context
							.getResources()
							.getIdentifier("tc" + bottom_color + "_on",
									"drawable", context.getPackageName());
					if (resID==0)
					b = Globals.getBitmapColoredIcone(context,
							this.custom_bottom_color, R.drawable.tc7_on,false);
				} else {
					if (is_alone)
						resID = context.getResources().getIdentifier(
								"t" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else if (this.position == 0 && !is_alone)
						resID = context.getResources().getIdentifier(
								"tl" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else if (this.is_last)
						resID = context.getResources().getIdentifier(
								"tr" + bottom_color + "_on", "drawable",
								context.getPackageName());
					else
						resID = context.getResources().getIdentifier(
								"tc" + bottom_color + "_on", "drawable",
								context.getPackageName());

				}
				break;

			case 2:
			case 3:
			case 4:
			case 5:
				if (!rounded_corner) {
					resID = context
							.getResources()
							.getIdentifier("tc" + bottom_color + "_mid",
									"drawable", context.getPackageName());
					if (resID==0)
					b = Globals.getBitmapColoredIcone(context,
							this.custom_bottom_color, R.drawable.tc7_on,true);
				} else {
					if (is_alone)
						resID = context.getResources().getIdentifier(
								"t" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else if (this.position == 0 && !is_alone)
						resID = context.getResources().getIdentifier(
								"tl" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else if (this.is_last)
						resID = context.getResources().getIdentifier(
								"tr" + bottom_color + "_mid", "drawable",
								context.getPackageName());
					else
						resID = context.getResources().getIdentifier(
								"tc" + bottom_color + "_mid", "drawable",
								context.getPackageName());

				}
				break;
			}

			break;

		}

		// With no resource and no bitmap, the indicator keeps its inflated image; there is no
		// b7_on fallback here.
		if (resID != 0) {
			((ImageView) v.findViewById(R.id.toggle_ind)).setImageResource(resID);

		} else if (b != null) {
			((ImageView) v.findViewById(R.id.toggle_ind)).setImageBitmap(b);

		}

		// final so the anonymous click listener can capture it. The same Intent object is sent on
		// every click, with the random action chosen once at build time.
		final Intent launchIntent = new Intent();
		launchIntent
				.setAction(id + "" + Math.random());
		launchIntent.setClass(context, MyBroadCastReceiver.class);
		launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		launchIntent.putExtra("infos1", infos1);
		launchIntent.putExtra("infos2", infos2);
		if (id == 29)
		{
			launchIntent.putExtra("mode", contact_mode);
			launchIntent.putExtra("contact_id", contact_id);
		}
		else if (id == 21)
			launchIntent.putExtra("rebootmode", rebootmode);
		else if (id == 1 || id == 8)
		{
			launchIntent.putExtra("brightmode", brightmode);
			launchIntent.putExtra("screenmode", screenmode);
			launchIntent.putExtra("level1", level1);
			launchIntent.putExtra("level2", level2);
			launchIntent.putExtra("level3", level3);
			launchIntent.putExtra("nblevel", nblevel);
			launchIntent.putExtra("luminosite", luminosite);
			launchIntent.putExtra("popuplum", popuplum);
		}
		else
		if (id == 6)
			launchIntent.putExtra("soundmode", soundmode);
		else
		if (id == 0 || id == 4)
			launchIntent.putExtra("openactivity", openactivity);
				
		
		launchIntent.setData(Uri.parse(id + ""));
		// The returned PendingIntent is not kept; clicks are handled by the listener below.
		PendingIntent.getBroadcast(context,
				0, launchIntent, 0);

		v.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.appwidget_button_center));

		// Each click broadcasts launchIntent through the captured context, so the context must
		// outlive the view.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.sendBroadcast(launchIntent);
			}
		});

		return v;
	}
	@Override
	public void setContact_mode(int contact_mode) {
		this.contact_mode = contact_mode;
	}
	@Override
	public int getContact_mode() {
		return contact_mode;
	}
	public int getBlur_color() {
		return blur_color;
	}
	public void setBlur_color(int blur_color) {
		this.blur_color = blur_color;
	}
	public int getBlur_mode() {
		return blur_mode;
	}
	public void setBlur_mode(int blur_mode) {
		this.blur_mode = blur_mode;
	}
	public String getInternal_img() {
		return internal_img;
	}
	public void setInternal_img(String internal_img) {
		this.internal_img = internal_img;
	}
	/**
	 * Produces a pipe-separated record of 44 fields in a fixed order that deserialize reads by
	 * index. Both methods must change together. Null strings are first replaced by "" on the
	 * instance itself.
	 */
	public String serialise()
	{
		String result="";
		
		// Normalising nulls here stops "null" from being written for these text fields.
		if (infos2==null)
			infos2="";
		if (infos1==null)
			infos1="";
		if (stext==null)
			stext="";
		if (text==null)
			text="";
		if (internal_img==null)
			internal_img="";
		if (custom_text==null)
			custom_text="";
		if (dformat==null)
			dformat="";
		if (url_img==null)
			url_img="";
		
		
		
	    // Pipes are stripped from free-text fields so they cannot shift the field positions on
	    // split. For example, infos1 "a|b" is stored as "ab".
	    result+=infos1.replace("|","");
	    result+="|"+infos2.replace("|","");
	    result+="|"+contact_mode;
	    result+="|"+contact_id;
	    result+="|"+level1;
	    result+="|"+level2;
	    result+="|"+level3;
	    result+="|"+nblevel;
	    result+="|"+rebootmode;
	    result+="|"+screenmode;
	    result+="|"+soundmode;
	    result+="|"+brightmode;
	    result+="|"+stext.replace("|","");
	    result+="|"+custom_text.replace("|","");
	    result+="|"+luminosite;
	    result+="|"+popuplum;
	    result+="|"+is_alone;
	    result+="|"+is_last;
	    result+="|"+type_heure;
	    result+="|"+dformat.replace("|","");
	    result+="|"+url_img.replace("|","");
	    // Numeric and boolean fields are appended through string concatenation, e.g. true becomes
	    // "true" and -1 becomes "-1".
	    result+="|"+clock_size;
	    result+="|"+showAp;
	    result+="|"+showSignal;
	    result+="|"+showlabel;
	    result+="|"+openactivity;
	    result+="|"+is_celcius;
	    result+="|"+text.replace("|","");
	    // id sits at index 28, after the text fields, not at the start.
	    result+="|"+id;
	    result+="|"+position;
	    result+="|"+am_pm;
	    result+="|"+font;
	    result+="|"+state;
	    result+="|"+hide_icons;
	    result+="|"+label_color;
	    result+="|"+custom_icon_color;
	    result+="|"+blur_color;
	    result+="|"+singlelinelabels;
	    result+="|"+sizelabel;
	    result+="|"+addFilter;
	    result+="|"+blur_mode;
	    result+="|"+icon_color;
	    result+="|"+highlight;
	    // Last field, index 43. When it is empty the record ends with "|", and split drops that
	    // trailing empty field.
	    result+="|"+internal_img.replace("|","");

	    return result;
		
	}
	/**
	 * Restores the fields from a serialise record by fixed index. Later blocks are read only when
	 * the record is long enough, so older and shorter records still load. A malformed number
	 * throws NumberFormatException out of the method. Boolean.parseBoolean turns any text other
	 * than "true" into false.
	 */
	public void deserialize(String data)
	{
		// The regex "[|]" matches a literal pipe; a bare "|" would be an empty alternation and
		// split between characters. split also drops trailing empty strings, so "…|false|" yields
		// 43 values.
		String[] values = data.split("[|]");
		if (values.length >=20) {
	        infos1 = values[0];
	        infos2 = values[1];
	        contact_mode = Integer.parseInt(values[2]);
	        contact_id = Long.parseLong(values[3]);
	        level1=Integer.parseInt(values[4]);
	        level2=Integer.parseInt(values[5]);
	        level3=Integer.parseInt(values[6]);
	        nblevel=Integer.parseInt(values[7]);
	        rebootmode=Integer.parseInt(values[8]);
	        screenmode=Integer.parseInt(values[9]);
	        soundmode=Integer.parseInt(values[10]);
	        brightmode=Integer.parseInt(values[11]);
	        stext=values[12];
	        custom_text=values[13];
	        luminosite=Boolean.parseBoolean(values[14]);
	        popuplum=Boolean.parseBoolean(values[15]);
	        is_alone=Boolean.parseBoolean(values[16]);
	        is_last=Boolean.parseBoolean(values[17]);
	        type_heure=Boolean.parseBoolean(values[18]);
	        dformat=values[19];
	        url_img=values[20];
	        clock_size=Integer.parseInt(values[21]);
	        showAp=Boolean.parseBoolean(values[22]);
	        showSignal=Boolean.parseBoolean(values[23]);
	        showlabel=Boolean.parseBoolean(values[24]);
	        openactivity=Boolean.parseBoolean(values[25]);
	        is_celcius=Boolean.parseBoolean(values[26]);
	        text=values[27];
	        id=Integer.parseInt(values[28]);
	        position=Integer.parseInt(values[29]);
	        // The optional blocks follow record length: 31 values add am_pm, 32 font, 33 state, 43
	        // the styling block and 44 internal_img.
	        if (values.length>=31)
	        {
              am_pm=Boolean.parseBoolean(values[30]);
	        }
	        if (values.length>=32)
	        {
	         font=values[31];
	        }
	        if (values.length>=33)
	        {
	        	state=Integer.parseInt(values[32]);
	        	
	        }
	        // Requires all ten styling fields at once. For example, a 40-value record keeps the
	        // current defaults for these fields.
	        if (values.length>=43)
	        {
	        	hide_icons=Boolean.parseBoolean(values[33]);
		    	label_color=Integer.parseInt(values[34]);
		    	custom_icon_color=Integer.parseInt(values[35]);
		    	blur_color=Integer.parseInt(values[36]);
		        singlelinelabels=Boolean.parseBoolean(values[37]);
		        sizelabel=Integer.parseInt(values[38]);
		        addFilter=Boolean.parseBoolean(values[39]);
		        blur_mode=Integer.parseInt(values[40]);
	        	icon_color=Integer.parseInt(values[41]);
	        	highlight=Boolean.parseBoolean(values[42]);
	        }
	        // With an empty internal_img, split returns 43 values, so this block is skipped and
	        // the field keeps its current value.
	        if (values.length>=44)
	        {
	        	internal_img=values[43];
	        }

		}
		
		
		
	}
	/**
	 * Must be called after any change that should alter the icon, since getIcon otherwise keeps
	 * returning the cached bitmap.
	 */
	public void clearIcon() {
		bitmap=null;
	}
	/**
	 * Snapshots the current user image into a private PNG so getRemoteView can decode a file
	 * instead of reopening the URI. For "widgetsoid" or empty URIs, or when no icon is available,
	 * it clears internal_img instead.
	 */
	public void createInternalIcon(Context context) {
		
		// Setting highlight first keeps getInternalIcon from greying the snapshot if it is built
		// now. A bitmap already cached by getIcon is reused as is.
		this.highlight=true;
		Bitmap b=getIcon(context);
		if (b!=null && !url_img.equals("") && !url_img.contains("widgetsoid"))
		{
			FileOutputStream out;
	        File folder=context.getDir("images", Context.MODE_PRIVATE);
	        // getDir creates the private "images" directory if needed. For example, widget 12 at
	        // position 3 writes img_12_3.png, overwriting any earlier file for that cell.
	        File img=new File(folder, "img_"+ widget_id + "_"+position+".png");
			
			try {
				
				out = new FileOutputStream(img);
				
				// PNG is lossless, so the quality value 100 has no effect on the output.
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// The recycled bitmap is the cached one, so clearIcon must follow. Otherwise
				// getIcon would return a recycled bitmap.
				b.recycle();
				clearIcon();
				// Set only after a successful write. On failure, internal_img keeps its previous
				// value.
				internal_img=img.getPath();
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}

			
			
		}
		else
		{
			// Clearing the path makes getRemoteView fall back to loading the image live.
			internal_img="";
			
		}
		
		
	}
}

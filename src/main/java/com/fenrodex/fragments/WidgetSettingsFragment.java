/*
 * Edits the toggles and look of one home-screen widget or notification and shows a live preview of
 * it. setWidgetId, called once the view exists, picks the per-widget SharedPreferences file, sizes
 * the preview, wires the option spinners through initUI and loads stored state through
 * restorWidget. updateOverview rebuilds the preview from the checkboxes, spinners, colour fields
 * and the shared toggles list, which also backs current_adapter. Pickers run through the host
 * activity with request codes handled in onActivityResult, which fill in current_toggle or the
 * toggle appended before launch. saveSettings writes everything and finishes the activity;
 * profiles are XML files read and written on worker threads.
 */
package com.fenrodex.fragments;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.fenrodex.R;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.MyButtons;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;
import com.mobeta.android.dslv.DragSortListView;
import java.util.ArrayList;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fenrodex.ActivityChooseApp;
import com.fenrodex.ActivityChooseBookmark;
import com.fenrodex.ActivityCustomToggle;
import com.fenrodex.helpers.ActionItem;
import com.fenrodex.helpers.Choose_app_row_bean;
import com.fenrodex.helpers.HorizontalPager;
import com.fenrodex.helpers.QuickAction;
import com.fenrodex.helpers.TaskerIntent;
import java.io.File;
import android.app.ProgressDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.fenrodex.helpers.CustomizeDialog;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Xml;
import com.fenrodex.UpdateService;
import com.fenrodex.helpers.ArrayAdapterApps;
import com.fenrodex.helpers.DataBaseHelper;
import java.io.FileFilter;
import java.io.StringWriter;
import org.xmlpull.v1.XmlSerializer;
import android.text.InputFilter;
import android.widget.ArrayAdapter;
import java.io.FileNotFoundException;
import java.io.IOException;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.res.AssetManager;
import android.widget.Button;
import com.fenrodex.helpers.MySpinner;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.RelativeLayout;
import com.fenrodex.helpers.ColorPickerDialog;
import com.fenrodex.helpers.ColorPickerDialog.OnColorChangedListener;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import java.io.FileOutputStream;


/**
 * The host activity must be a SettingWidgetActivity, since many handlers cast getActivity() to it.
 * onCreate must run before onCreateView, and onCreateView before setWidgetId, because each step
 * uses what the previous one built: first the adapters, then rootView and listToggle.
 */
public class WidgetSettingsFragment extends SherlockFragment {
	/**
	 * No-op Callbacks, so mCallbacks starts out non-null.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(int id) {
		}
	};
	View rootView;
	Menu menu;
	ActionMode mMode;
	/**
	 * Toggles of the widget being edited, in display order. The same list object backs
	 * current_adapter, so changes made here show in the drag list after notifyDataSetChanged, and
	 * updateOverview reads it to build the preview. Each index is also the suffix of a bt_
	 * preference key.
	 */
	ArrayList<Toggle> toggles = new ArrayList<Toggle>();

	/**
	 * Item id of the sort submenu created by sortActions.onCreateActionMode; the addToggle handler
	 * uses it to open that submenu programmatically the first time the catalogue is shown.
	 */
	int sortMenuId;
	/**
	 * Widget id, or the notification row id in notification mode. It names the preference file, is
	 * part of the bt_ keys and image file names, and is the notification id cancelled on save.
	 */
	int myAppWidgetId;
	ListView listToggle;

	/**
	 * Catalogue of all available toggles shown in listToggle; setWidgetId replaces it with the
	 * mixed catalogue when the provider's class name contains Mixed.
	 */
	TogglesAdapter adapter;
	/**
	 * Adapter over toggles for the draggable current_buttons list; setIs_settings and setModify
	 * change how it renders rows.
	 */
	TogglesAdapter current_adapter;

	DragSortListView current_buttons;

	/**
	 * Swallows the first onItemSelected call in a settings dialog. setAdapter and setSelection
	 * trigger a callback that is not a user choice, so the first call only sets this to true and
	 * later calls apply the pick. The flag is shared by every spinner in the dialog and reset by
	 * showSettings.
	 */
	boolean spinnerInit;
    
	/**
	 * Custom icon colour, used when the colour-icon spinner is at its picker entry. It differs
	 * from the spinner position that updateOverview reads into a local of the same name.
	 */
	public int color_icon;
	/**
	 * Label colour chosen with the colorLabel picker; restorWidget replaces this initial value
	 * with the stored one, or with white.
	 */
	int color_label = Color.parseColor("#33B5E5");
	/**
	 * Colour drawn when the background spinner is at position 3; in notification mode
	 * updateOverview overwrites it with white or dark grey for positions 1 and 0.
	 */
	int backgroundColor = Color.parseColor("#33B5E5");

	/**
	 * Colour for the outer blur, set by the picker behind position 1 of the outterblur spinner.
	 */
	public int color_blur;
	/**
	 * Custom indicator colour, set by the picker behind position 9 of the color_bottom spinner.
	 */
	public int color_bottom;
	
	/**
	 * Toggle that the open dialog or the pending picker result applies to. Handlers set it before
	 * calling showPopupIcons, showPopupLabel(1), showSettings or showLabelSize(1), all of which
	 * dereference it.
	 */
	Toggle current_toggle;
	boolean mTwoPane = false;
	/**
	 * True when editing a notification instead of a home-screen widget. It selects the
	 * notif_prefs_ file, hides widget-only options and turns the two plain backgrounds into colour
	 * fills.
	 */
	boolean notif_mode = false;
	/**
	 * Per-widget preference file chosen by setWidgetId. It is null until then, so restorWidget and
	 * saveSettings must not run earlier.
	 */
	SharedPreferences preferences;

	/**
	 * Background image location, kept as a string and parsed as a Uri when the background spinner
	 * is at position 4.
	 */
	private String path_background = "";
	/**
	 * Name typed in showPopupLabel(0); saved under widgetname and as a profile attribute.
	 */
	private String widget_name = "";
	/**
	 * Number of toggles in the first row when two rows are on; showLimit accepts only values above
	 * zero.
	 */
	private int limit = 5;
	/**
	 * Label text size chosen in showLabelSize(0); -1 means unset, and the dialog then shows 12.
	 */
	private int currentSizeLabel = -1;
	/**
	 * Set when the provider class name contains an upper-case V; new catalogue entries with id 53
	 * get setIs_celcius of its negation.
	 */
	private boolean is_vertical = false;
	private boolean is_mixed = false;

	/**
	 * Forwards a sort-menu item id from sortActions to the catalogue adapter.
	 */
	public void setFilter(int filter) {
		adapter.setFilter(filter);
	}

	/**
	 * Hides the bmenu bar; it needs rootView, so it can only be called after onCreateView.
	 */
	public void setTablet(boolean tablet) {
		mTwoPane = tablet;
		rootView.findViewById(R.id.bmenu).setVisibility(View.GONE);
	}

	/**
	 * Shared click handler for the option checkboxes and the rows that contain them.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A CheckBox has already flipped its state when onClick runs, so the preview is
			// rebuilt from the new value.
			if (v instanceof CheckBox) {
				updateOverview();
			} else if (v instanceof LinearLayout) {
				// a click on the row is forwarded to its last child
				LinearLayout l = (LinearLayout) v; 
				View c = l.getChildAt(l.getChildCount()-1);
				// the last child may itself be a layout: take its last child
				if(c instanceof LinearLayout) {
					l=(LinearLayout) c;
					c=l.getChildAt(l.getChildCount()-1);
				}
				// performClick on the checkbox re-enters this listener through its CheckBox
				// branch, which redraws the preview. A disabled checkbox is left alone.
				if(c.isEnabled())
					c.performClick();
			}
		}
	};
	/**
	 * App-wide preferences, as opposed to the per-widget file in preferences. They hold settings
	 * that apply to every widget, such as defaulttheme, gpsoneclick, datatype and refreshinterval.
	 */
	SharedPreferences global_prefs;
	/**
	 * Gates the colour-picker and image-picker spinner handlers in initUI. Spinner callbacks fired
	 * by setAdapter, by setSelection or by restoring a profile happen while it is false, so they
	 * redraw without opening a dialog.
	 */
	boolean init = false;
	
	public interface Callbacks {
		public void onItemSelected(int id);
	}

	private Callbacks mCallbacks = sDummyCallbacks;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The adapters are created here, before any view exists, so onCreateView can attach them
		// straight away.
		global_prefs = Globals.getMainPreferences(getActivity());

		adapter = new TogglesAdapter(getActivity(),
				MyButtons.getButtons(getActivity()), true);

		// Wraps the toggles field itself, so every add or remove on toggles is seen here after
		// notifyDataSetChanged.
		current_adapter = new TogglesAdapter(getActivity(), toggles, false);

		current_adapter.setIs_settings(true);
	}

	/**
	 * Offers an icon-theme pick or a gallery pick for current_toggle. The result comes back to
	 * onActivityResult as request 5 or 8, so current_toggle must already point at the toggle being
	 * edited.
	 */
	private void showPopupIcons() {
		final CharSequence[] array = { getString(R.string.theme),
				getString(R.string.custom) };
		
		final AlertDialog d = new AlertDialog.Builder(getActivity()).setSingleChoiceItems(array,
				-1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							try {
								// pick an icon from an icon theme
								((SettingWidgetActivity) getActivity()).closeonpause = false;
								// Started on the activity rather than on the fragment, so the host
								// activity receives the result under request code 5.
								getActivity()
										.startActivityForResult(
												new Intent(
														"org.adw.launcher.icons.ACTION_PICK_ICON"),
												5);
								getActivity().overridePendingTransition(
										R.anim.anim_in, R.anim.anim_out);
							} catch (Exception e) {
								// startActivityForResult throws ActivityNotFoundException when no
								// installed app handles the action; the exception is caught here
								// and reported with a toast.
								Toast.makeText(getActivity(), "No theme",
										Toast.LENGTH_LONG).show();
							}
						} else {
							try {
								
								((SettingWidgetActivity) getActivity()).closeonpause = false;
								Intent i = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								// Request 8 is handled in onActivityResult, which reads the picked
								// image's file path and scales the image to icon size.
								getActivity().startActivityForResult(i, 8);
								getActivity().overridePendingTransition(
										R.anim.anim_in, R.anim.anim_out);
							} catch (Exception e) {
								Toast.makeText(
										getActivity(),
										R.string.nohandler,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}).create();
		
		d.show();
	}

	/**
	 * Moves a toggle in the drag list: the item at from is taken out through the adapter and
	 * reinserted at to, then the preview is redrawn. Example: with A, B, C, a drop from 0 to 2
	 * removes A, leaving B, C, and inserts it at 2, giving B, C, A.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			Toggle item = current_adapter.getItem(from);

			current_adapter.notifyDataSetChanged();
			current_adapter.remove(item);
			current_adapter.insert(item, to);
			updateOverview();
		}
	};

	/**
	 * Drops the toggle at the given list position from the adapter.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			current_adapter.remove(current_adapter.getItem(which));
		}
	};

	/**
	 * Fixed auto-scroll speed for dragging near the list edges, whatever the position w or the
	 * time t.
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			return .5f;
		}
	};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before createProfilList and every findViewById below.
        rootView = inflater.inflate(R.layout.configureswitcherlayout, container, false);
        Log.e("mode","VIEW");
        createProfilList();
        /*******************
         * Toggles list
         ******************/
        listToggle = ((ListView) rootView.findViewById(R.id.togglelist));
        // The catalogue adapter from onCreate; setWidgetId may later swap it for the mixed
        // catalogue.
        listToggle.setAdapter(adapter);

        current_buttons = (DragSortListView) rootView.findViewById(R.id.current_buttons);

        // Tapping a placed toggle opens a QuickAction menu. The ids 1 to 5 given to the items here
        // are the cases of the switch below, so the two must stay in step. Example: tapping row 2
        // and choosing the edit-label item (id 4) sets current_toggle to toggles.get(2) and opens
        // showPopupLabel(1).
        current_buttons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                QuickAction q = new QuickAction(getActivity(), LinearLayout.VERTICAL);

                ActionItem icon = new ActionItem(3, getActivity().getString(R.string.modifier_icon), getActivity()
                        .getResources().getDrawable(android.R.drawable.ic_menu_view));
                ActionItem label = new ActionItem(4, getActivity().getString(R.string.chooser_modify), getActivity()
                        .getResources().getDrawable(android.R.drawable.ic_menu_edit));
                ActionItem supprimer = new ActionItem(2, getActivity().getString(R.string.supprimer), getActivity()
                        .getResources().getDrawable(android.R.drawable.ic_menu_delete));
                ActionItem params = new ActionItem(1, getActivity().getString(R.string.parametre), getActivity()
                        .getResources().getDrawable(android.R.drawable.ic_menu_preferences));
                ActionItem order = new ActionItem(5, getActivity().getString(R.string.reorder), getActivity()
                        .getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size));
                q.addActionItem(label);
                q.addActionItem(order);
                q.addActionItem(icon);
                // Settings are offered unless getLayoutSettings returns -1. Id 61 returns -2 and
                // so still gets the entry, which showSettings turns into an activity launch.
                if (getLayoutSettings(toggles.get(position).getId()) != -1)
                    q.addActionItem(params);
                q.addActionItem(supprimer);
                q.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    public void onItemClick(QuickAction source, int pos,
                                            int actionId) {
                        switch (actionId) {
                            case 1:
                                current_toggle = toggles.get(position);
                                showSettings(toggles.get(position).getId());
                                break;
                            case 2:
                                // position was captured when the menu opened; the size check
                                // avoids removing past the end if toggles has shrunk since then.
                                if (toggles.size() > position)
                                    toggles.remove(position);
                                current_adapter.notifyDataSetChanged();
                                updateOverview();
                                break;
                            case 3:
                                current_toggle = toggles.get(position);
                                showPopupIcons();
                                break;
                            case 4:
                                current_toggle = toggles.get(position);
                                showPopupLabel(1);
                                break;
                            case 5:
                                // Switches the drag list into reorder mode through a second action
                                // mode.
                                sortToggles();
                                break;

                        }
                    }

                });
                q.show(view);
            }
        });

        // DragSortListView calls onDrop and onRemove with positions in this adapter, which is why
        // those listeners index current_adapter.
        current_buttons.setAdapter(current_adapter);

        current_buttons.setDropListener(onDrop);
        current_buttons.setRemoveListener(onRemove);
        current_buttons.setDragScrollProfile(ssProfile);
        /**** events listener */

        rootView.findViewById(R.id.sizeLabel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 0 edits the widget-wide label size rather than a clock size.
                        showLabelSize(0);
                    }
                });
        rootView.findViewById(R.id.topNotif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this option is checked below Jelly Bean, the accessibility settings screen
                // is opened with a hint toast. The choice is stored at once in the main
                // preferences and stored again per widget by saveSettings.
                if(((CheckBox)v).isChecked() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    Toast.makeText(getActivity(),R.string.enableservice,Toast.LENGTH_LONG).show();
                    Intent i = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    startActivity(i);
                }
                Globals.getMainPreferences(getActivity()).edit().putBoolean("notifontop",((CheckBox)v).isChecked()).commit();
            }
        });
        ((View) rootView.findViewById(R.id.widget_name).getParent()).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showPopupLabel(0);
                    }
                });
        // The name field and its parent row both open the widget-name dialog.
        rootView.findViewById(R.id.widget_name).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showPopupLabel(0);
                    }
                });
        // Both the first-row field and its parent row open the first-row count dialog.
        rootView.findViewById(R.id.firstrow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLimit();
                    }
                });
        ((LinearLayout) rootView.findViewById(R.id.firstrow).getParent()).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLimit();
                    }
                });
        /*****************************************************
         * INterface actions
         ***************/

        rootView.findViewById(R.id.isvertical).setOnClickListener(listener);
        ((LinearLayout) rootView.findViewById(R.id.isvertical).getParent()).setOnClickListener(listener);
        // Each option checkbox and its parent row share listener: the row forwards its tap to the
        // checkbox, and the checkbox tap redraws the preview.
        rootView.findViewById(R.id.tworow).setOnClickListener(listener);
        ((LinearLayout) rootView.findViewById(R.id.tworow).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.useRoundCorners).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.useRoundCorners).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.defaultState).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.defaultState).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.hideIcons).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.hideIcons).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.labelonline).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.labelonline).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.separationVisible).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.separationVisible).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.showLabel).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.showLabel).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.toggleModifiable).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.toggleModifiable).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.toggleIconModifiable).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.toggleIconModifiable).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.colorLabel).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.colorLabel).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.iconHightlight).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.iconHightlight).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.openPopup).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.openPopup).getParent()).setOnClickListener(listener);
        rootView.findViewById(R.id.addColorFilter).setOnClickListener(
                listener);
        ((LinearLayout) rootView.findViewById(R.id.addColorFilter).getParent()).setOnClickListener(listener);
        // Tab buttons: razMenu first restores all four tab icons, then the chosen tab's icon gets
        // a glow from Globals.setOutterBlur and the pager snaps to that tab's screen, 0 for
        // toggles_menu through 3 for profil_menu.
        rootView.findViewById(R.id.toggles_menu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        razMenu();
                        ((HorizontalPager) rootView.findViewById(R.id.horizontal_pager)).snapToScreen(0);
                        Bitmap b = ((BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.autre_2)).getBitmap();
                        // Bitmap.copy with isMutable true gives a separate ARGB_8888 bitmap, so
                        // the blur is applied to a copy rather than to the bitmap held by the
                        // resource drawable.
                        b = b.copy(Bitmap.Config.ARGB_8888, true);
                        ImageView img = ((ImageView) ((LinearLayout) rootView.findViewById(R.id.toggles_menu)).getChildAt(0));
                        img.setImageBitmap(Globals.setOutterBlur(b, Color.parseColor("#33B5E5"), 15));

                    }
                });
        rootView.findViewById(R.id.theme_menu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        razMenu();
                        ((HorizontalPager) rootView.findViewById(R.id.horizontal_pager)).snapToScreen(1);
                        Bitmap b = ((BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.theme_4)).getBitmap();
                        b = b.copy(Bitmap.Config.ARGB_8888, true);
                        ImageView img = ((ImageView) ((LinearLayout) rootView.findViewById(R.id.theme_menu)).getChildAt(0));
                        img.setImageBitmap(Globals.setOutterBlur(b, Color.parseColor("#33B5E5"), 15));
                    }
                });
        rootView.findViewById(R.id.advanced_menu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        razMenu();
                        ((HorizontalPager) rootView.findViewById(R.id.horizontal_pager)).snapToScreen(2);
                        Bitmap b = ((BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.options_1)).getBitmap();
                        b = b.copy(Bitmap.Config.ARGB_8888, true);
                        ImageView img = ((ImageView) ((LinearLayout) rootView.findViewById(R.id.advanced_menu)).getChildAt(0));
                        img.setImageBitmap(Globals.setOutterBlur(b, Color.parseColor("#33B5E5"), 15));

                    }
                });
        rootView.findViewById(R.id.profil_menu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        razMenu();
                        // The profile list is rebuilt on each visit, so files saved or deleted
                        // since the last visit appear.
                        createProfilList();
                        ((HorizontalPager) rootView.findViewById(R.id.horizontal_pager)).snapToScreen(3);
                        Bitmap b = ((BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.profil_2)).getBitmap();
                        b = b.copy(Bitmap.Config.ARGB_8888, true);
                        ImageView img = ((ImageView) ((LinearLayout) rootView.findViewById(R.id.profil_menu)).getChildAt(0));
                        img.setImageBitmap(Globals.setOutterBlur(b, Color.parseColor("#33B5E5"), 15));

                    }
                });
        rootView.findViewById(R.id.save_menu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Writes everything and finishes the activity; see saveSettings.
                        saveSettings();
                    }
                });
        rootView.findViewById(R.id.saveprofil).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Type -1 asks for a profile name and passes it to savePreferences with
                        // update false.
                        showPopupLabel(-1);
                    }
                });
        // Adds a catalogue entry to the widget, using adapter.getItem(position).clone() rather
        // than the catalogue item itself. Toggles that need a target (ids 66, 23, 61, 59, 29, 30
        // and 47) are appended first and a picker is started; onActivityResult then fills in the
        // last toggle or removes it when the pick is cancelled. Every other id is appended and
        // drawn at once.
        listToggle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                current_toggle = adapter.getItem(position).clone();
                // Entry 53 takes its initial Celsius flag from the widget orientation: false for a
                // vertical provider, true otherwise.
                if (current_toggle.getId() == 53)
                    current_toggle.setIs_celcius(!is_vertical);
                // Id 66 first asks the system for a shortcut-creating app (request 11);
                // onActivityResult then starts the chosen app for request 12.
                if (current_toggle.getId() == 66) {
                    final Intent pickIntent = new Intent(
                            Intent.ACTION_PICK_ACTIVITY);
                    pickIntent
                            .putExtra(Intent.EXTRA_INTENT, new Intent(
                                    Intent.ACTION_CREATE_SHORTCUT));
                    pickIntent.putExtra(Intent.EXTRA_TITLE,
                            getText(R.string.app_name));
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    toggles.add(current_toggle);
                    current_adapter.notifyDataSetChanged();
                    getActivity().startActivityForResult(pickIntent, 11);
                    getActivity().overridePendingTransition(R.anim.anim_in,
                            R.anim.anim_out);
                } else if (current_toggle.getId() == 28) {
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    // Id 28 needs no picker: admin access is requested through
                    // Globals.setAdminAccess and the toggle is added straight away.
                    Globals.setAdminAccess(getActivity(), true);
                    toggles.add(current_toggle);
                    current_adapter.notifyDataSetChanged();
                    updateOverview();
                } else if (current_toggle.getId() == 23) {
                    // Id 23 picks an application (request 0); the result fills in the last toggle
                    // in the adapter, which is this one.
                    Intent intent = new Intent(getActivity(),
                            ActivityChooseApp.class);
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    toggles.add(current_toggle);
                    getActivity().startActivityForResult(intent,
                            0);
                    getActivity().overridePendingTransition(R.anim.anim_in,
                            R.anim.anim_out);
                }else if (current_toggle.getId() == 61) {
                    // Id 61 is added only when Globals.isDonate returns true; otherwise the tap
                    // does nothing. The custom-toggle screen receives the widget id and answers on
                    // request 9.
                    if (Globals.isDonate(getActivity(), true)) {
                        Intent intent = new Intent(getActivity(),
                                ActivityCustomToggle.class);
                        intent.putExtra("id", myAppWidgetId);
                        ((SettingWidgetActivity) getActivity()).closeonpause = false;
                        toggles.add(current_toggle);
                        getActivity().startActivityForResult(intent,
                                9);
                        getActivity().overridePendingTransition(R.anim.anim_in,
                                R.anim.anim_out);
                    }
                }
                // file picker
                else if (current_toggle.getId() == 59) {
                    Intent intent = new Intent(
                            Intent.ACTION_GET_CONTENT);
                    intent.setType("file/*");

                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    toggles.add(current_toggle);
                    try {
                        getActivity().startActivityForResult(intent,
                                7);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(),
                                R.string.nohandler, Toast.LENGTH_LONG)
                                .show();
                    }

                    getActivity().overridePendingTransition(R.anim.anim_in,
                            R.anim.anim_out);
                } else if (current_toggle.getId() == 29) {
                    // Id 29 picks a contact (request 1); onActivityResult then gathers the
                    // contact's numbers and emails.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/contact");
                    toggles.add(current_toggle);
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    try {
                        getActivity().startActivityForResult(intent,
                                1);
                        getActivity().overridePendingTransition(R.anim.anim_in,
                                R.anim.anim_out);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),
                                "No application found to pick contact!",
                                Toast.LENGTH_LONG).show();
                    }
                } else if (current_toggle.getId() == 30) {
                    // Id 30 picks a bookmark through ActivityChooseBookmark, passing the widget id
                    // as a string extra; the result arrives as request 2.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("id", myAppWidgetId + "");
                    toggles.add(current_toggle);
                    intent.setClass(getActivity(),
                            ActivityChooseBookmark.class);
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    getActivity().startActivityForResult(intent,
                            2);
                    getActivity().overridePendingTransition(R.anim.anim_in,
                            R.anim.anim_out);

                } else if (current_toggle.getId() == 47) {
                    // Id 47 starts the task-select intent from the TaskerIntent helper (request
                    // 3); any exception from building or starting it shows the update toast.
                    try {
                        ((SettingWidgetActivity) getActivity()).closeonpause = false;
                        toggles.add(current_toggle);
                        getActivity().startActivityForResult(
                                TaskerIntent.getTaskSelectIntent(), 3);
                        getActivity().overridePendingTransition(R.anim.anim_in,
                                R.anim.anim_out);
                    } catch (Exception e) {
                        Toast.makeText(
                                getActivity(),
                                "Old version of tasker, please update it v1.0.18 minimum.",
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Every other id needs no extra data and is drawn immediately.
                    if (toggles.size() > 0) {
                        LinearLayout sep = new LinearLayout(getActivity());
                        sep.inflate(getActivity(), R.layout.separation_view, sep);
                        ((LinearLayout) rootView.findViewById(R.id.cbtn)).addView(sep,
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT));

                    }
                    toggles.add(current_toggle);
                    current_adapter.notifyDataSetChanged();
                    updateOverview();
                }
            }
        });

        // Slides the catalogue panel in and opens the filter action mode.
        rootView.findViewById(R.id.addToggle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The offsets are relative to the panel's own width: it starts 1.2 widths
                        // to the left and ends in place over 300 ms, the reverse of the slide in
                        // sortActions.onDestroyActionMode.
                        TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, -1.2f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        animation.setDuration(300);
                        rootView.findViewById(R.id.toggleView).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.toggleView)
                                .startAnimation(animation);

                        // A type 0 sortActions builds the filter submenu and, in
                        // onCreateActionMode, stores menu and sortMenuId, which the next statement
                        // relies on.
                        mMode = ((SherlockFragmentActivity) getActivity())
                                .startActionMode(new sortActions());
                        // Only the first time ever, tracked by menu_init in the main preferences,
                        // the filter submenu is opened automatically.
                        if (!Globals.getMainPreferences(getActivity()).getBoolean(
                                "menu_init", false))
                            menu.performIdentifierAction(sortMenuId, 0);

                        Globals.getMainPreferences(getActivity()).edit()
                                .putBoolean("menu_init", true).commit();
                    }
                });

        // profil list
        ListView mProfilsList = (ListView) rootView.findViewById(R.id.profil_list);
        // Tapping a profile opens a QuickAction whose ids 1 to 7 map to the switch below; the
        // profile name is read from the adapter row at the time of the tap.
        mProfilsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id) {
                QuickAction quick = new QuickAction(getActivity(), LinearLayout.VERTICAL);
                ActionItem supprimer = new ActionItem(2, getActivity()
                        .getString(R.string.supprimer), getActivity().getResources()
                        .getDrawable(android.R.drawable.ic_menu_delete));

                ActionItem load = new ActionItem(1, getActivity().getString(R.string.chooser_load), getActivity()
                        .getResources().getDrawable(android.R.drawable.ic_menu_view));
                ActionItem loadt = new ActionItem(4, getActivity().getString(R.string.chooser_loadt), getActivity()
                        .getResources().getDrawable(
                                android.R.drawable.ic_menu_preferences));
                ActionItem loads = new ActionItem(5, getActivity().getString(R.string.chooser_loads), getActivity()
                        .getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                ActionItem defaut = new ActionItem(6, getActivity().getString(R.string.chooser_default), getActivity()
                        .getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                ActionItem update = new ActionItem(3, getActivity().getString(R.string.chooser_update), getActivity()
                        .getResources().getDrawable(android.R.drawable.ic_menu_save));
                ActionItem share = new ActionItem(7, getActivity().getString(R.string.shared), getActivity()
                        .getResources().getDrawable(android.R.drawable.ic_menu_share));
                quick.addActionItem(load);
                quick.addActionItem(loadt);
                quick.addActionItem(loads);
                quick.addActionItem(defaut);
                quick.addActionItem(update);
                quick.addActionItem(share);
                quick.addActionItem(supprimer);
                quick.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    public void onItemClick(QuickAction source, int pos,
                                            int actionId) {

                        // Profile label without the _switcher.xml suffix, as listed by
                        // createProfilList.
                        String name = ((Choose_app_row_bean) mProfilsList.getAdapter().getItem(position)).getName();
                        switch (actionId) {
                            case 1:
                                // Load modes: 0 restores appearance and toggles, 1 only the
                                // toggles, 2 only the appearance.
                                restorPreferences(name, 0);
                                break;

                            case 2:
                                // Deletes the profile file and refreshes the list; nothing happens
                                // if the file is already gone.
                                File f = new File(Environment
                                        .getExternalStorageDirectory()
                                        .getAbsoluteFile()
                                        + "/Widgetsoid//profils//"
                                        + name + "_switcher.xml");
                                if (f.exists()) {
                                    f.delete();
                                    createProfilList();
                                }
                                break;
                            case 3:
                                // Rewrites the chosen profile from the current settings, passing
                                // update true through to Globals.writeFile.
                                savePreferences(name, true);
                                break;
                            case 4:

                                // Partial loads are available only when Globals.isDonate returns
                                // true.
                                if (Globals.isDonate(getActivity(), true))
                                    restorPreferences(name, 1);
                                break;
                            case 5:

                                if (Globals.isDonate(getActivity(), true))
                                    restorPreferences(name, 2);
                                break;
                            case 6:
                                // Marks the profile as the default theme, or clears the mark when
                                // it is already the default. setWidgetId applies the default,
                                // appearance only, to widgets that were never saved, and the list
                                // is rebuilt to move the default marker.
                                if (Globals.isDonate(getActivity(), true)) {
                                    if (name.equals(global_prefs.getString("defaulttheme", "")))
                                        global_prefs.edit().putString("defaulttheme", "").commit();
                                    else
                                        global_prefs.edit().putString("defaulttheme", name).commit();

                                    createProfilList();
                                }
                                break;
                            case 7:
                                // Shares the profile XML as a file stream; a missing share target
                                // is caught and reported.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                // Name "home" gives <external storage>/Widgetsoid/profils/home_switcher.xml.
                                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Widgetsoid//profils/" + name + "_switcher.xml")));

                                try {
                                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                                    getActivity().startActivity(i);
                                } catch (Exception e) {

                                    Toast.makeText(getActivity(), R.string.no_apps, Toast.LENGTH_LONG).show();
                                }
                                break;

                        }
                    }

                });
                quick.show(view);

            }
        });

        // Both branches invalidate the options menu, so any screen switch makes the host rebuild
        // its menu for the new screen.
        HorizontalPager pager = (HorizontalPager) rootView.findViewById(R.id.horizontal_pager);
        pager.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {

            public void onScreenSwitched(final int screen) {
                if (screen == 0)
                    getSherlockActivity().invalidateOptionsMenu();
                else
                    getSherlockActivity().invalidateOptionsMenu();
            }
        });
        return rootView;

    }

	/**
	 * Type 0 edits the label size, where -1 means unset and shows 12. Any other type edits the
	 * current toggle's clock_size, where 0 shows 50.
	 */
	private void showLabelSize(final int type) {
		final CustomizeDialog dialog = new CustomizeDialog(getActivity());
		dialog.setLayout(R.layout.notif_label);
		dialog.setTitle(getString(R.string.sizeLabel));
		((TextView) dialog.findViewById(R.id.text_notif))
				.setText(R.string.sizeLabelDesc);
		((EditText) dialog.findViewById(R.id.label_notification))
				.setInputType(InputType.TYPE_CLASS_PHONE);
		dialog.setIcon(R.drawable.modifier_1);
		if (type == 0) {
			if (currentSizeLabel == -1) {
				((EditText) dialog.findViewById(R.id.label_notification))
						.setText("12");
			} else {
				((EditText) dialog.findViewById(R.id.label_notification))
						.setText(currentSizeLabel + "");
			}
		} else {

			((EditText) dialog.findViewById(R.id.label_notification))
					.setText((current_toggle.getClock_size() == 0 ? 50
							: current_toggle.getClock_size()) + "");
		}
		dialog.findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int size;
						// Commas become spaces before parsing, so an entry such as 1,4 becomes 1
						// 4, Integer.parseInt rejects it and the integer-only toast shows while
						// the dialog stays open.
						String s = ((EditText) dialog
								.findViewById(R.id.label_notification))
								.getText().toString().replace(",", " ");
						try {
							size = Integer.parseInt(s);
						} catch (Exception e) {
							Toast.makeText(getActivity(), "Only integer",
									Toast.LENGTH_LONG).show();
							return;
						}
						if (type == 0) {
							// Any int that parses is stored, including zero or a negative value.
							currentSizeLabel = size;
						} else {
							current_toggle.setClock_size(size);
						}
						// The preview is redrawn before closing so the new size shows at once.
						updateOverview();
						dialog.dismiss();
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});

		dialog.show();
	}

	/**
	 * Restores the four tab icons to their plain drawables, undoing the glow set by the previous
	 * tab click.
	 */
	private void razMenu() {
		ImageView img = ((ImageView) ((LinearLayout) rootView
				.findViewById(R.id.toggles_menu)).getChildAt(0));
		img.setImageResource(R.drawable.autre_2);
		img = ((ImageView) ((LinearLayout) rootView
				.findViewById(R.id.theme_menu)).getChildAt(0));
		img.setImageResource(R.drawable.theme_4);
		img = ((ImageView) ((LinearLayout) rootView
				.findViewById(R.id.advanced_menu)).getChildAt(0));
		img.setImageResource(R.drawable.options_1);
		img = ((ImageView) ((LinearLayout) rootView
				.findViewById(R.id.profil_menu)).getChildAt(0));
		img.setImageResource(R.drawable.profil_2);
	}

	public int getCurrentScreen() {
		return ((HorizontalPager) rootView.findViewById(R.id.horizontal_pager))
				.getCurrentScreen();
	}

	/**
	 * Shared text dialog: type -1 names a new profile, 0 edits the widget name, and any other
	 * value edits current_toggle's custom text. Commas typed by the user are stored as spaces.
	 */
	private void showPopupLabel(final int type) {

		final CustomizeDialog dialog = new CustomizeDialog(getActivity());
		dialog.setLayout(R.layout.notif_label);
		if (type == 0) {
			dialog.setTitle(getString(R.string.widget_name));
		} else {
			dialog.setTitle(getString(R.string.label_notif));
		}
		dialog.setIcon(R.drawable.modifier_1);
		// For type -1 the field starts empty, as there is no existing name to show.
		if (type != -1) {
			if (type == 0) {
				((EditText) dialog.findViewById(R.id.label_notification))
						.setText(widget_name);
			} else {
				((EditText) dialog.findViewById(R.id.label_notification))
						.setText(current_toggle.getCustom_text());
			}
		}
		dialog.findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String s = ((EditText) dialog
								.findViewById(R.id.label_notification))
								.getText().toString().replace(",", " ");
						// The profile save runs on a worker thread inside savePreferences, so
						// dismissing here does not wait for the file to be written.
						if (type == -1) {
							savePreferences(s, false);
						} else {
							if (type == 0) {
								widget_name = s;
							} else {
								current_toggle.setCustom_text(s);
								updateOverview();
							}
						}

						dialog.dismiss();
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});

		dialog.show();
	}

	/**
	 * Edits limit, the first-row count used by updateOverview when two rows are on.
	 */
	private void showLimit() {
		final CustomizeDialog dialog = new CustomizeDialog(getActivity());
		dialog.setLayout(R.layout.notif_label);
		dialog.setTitle(getString(R.string.firstrow));
		dialog.setIcon(R.drawable.ic_launcher);
		((EditText) dialog.findViewById(R.id.label_notification))
				.setText(limit + "");
		((EditText) dialog.findViewById(R.id.label_notification))
				.setInputType(InputType.TYPE_CLASS_PHONE);
		dialog.findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String s = ((EditText) dialog
								.findViewById(R.id.label_notification))
								.getText().toString().replace(",", " ");
						try {
							// Only values above zero are accepted; zero, a negative number or
							// non-numeric text leaves the dialog open with no message.
							if (Integer.parseInt(s) > 0) {
								limit = Integer.parseInt(s);
								updateOverview();
								dialog.dismiss();
							}
						} catch (Exception e) {
						}
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});

		dialog.show();
	}

	/**
	 * Edits the city for current_toggle. The city text lives in the main preferences under a key
	 * kept in infos2, and a copy goes into infos1.
	 */
	private void showCityName() {
		final CustomizeDialog dialog = new CustomizeDialog(getActivity());
		dialog.setLayout(R.layout.notif_label);
		dialog.setTitle(getString(R.string.city_name));
		dialog.findViewById(R.id.text_notif).setVisibility(View.GONE);
		dialog.setIcon(R.drawable.ic_launcher);
		((EditText) dialog.findViewById(R.id.label_notification))
				.setHint(R.string.city_hint);
		// With no key yet the field starts empty; otherwise it shows the city stored under that
		// key.
		if (current_toggle.getInfos2() != null) {
			((EditText) dialog.findViewById(R.id.label_notification))
					.setText(Globals.getMainPreferences(getActivity())
							.getString(current_toggle.getInfos2(), ""));
		}
		dialog.findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String s = ((EditText) dialog
								.findViewById(R.id.label_notification))
								.getText().toString();
						current_toggle.setInfos1(s);
						if (current_toggle.getInfos2() == null) {
							SharedPreferences p = Globals
									.getMainPreferences(getActivity());
							// first free city key
							int i = 1;
							// Finds the first unused key. Example: with mycity_1 and mycity_2
							// present, the toggle gets mycity_3.
							while (p.contains("mycity_" + i)) {
								i++;
							}
							current_toggle.setInfos2("mycity_" + i);
							Globals.getMainPreferences(getActivity()).edit()
									.putString("mycity_" + i, s).commit();
						} else {
							Globals.getMainPreferences(getActivity()).edit()
									.putString(current_toggle.getInfos2(), s)
									.commit();
						}
						// getValue is called only after the key and the city have been committed.
						current_toggle.getValue(getActivity());
						dialog.dismiss();
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});

		dialog.show();
	}

	/**
	 * Lets the user type a free date format for current_toggle; reached from position 8 of the
	 * date-format spinner in the clock settings.
	 */
	private void dateFormat() {
		final CustomizeDialog dialog = new CustomizeDialog(getActivity());
		dialog.setLayout(R.layout.notif_label);
		dialog.setTitle(getString(R.string.date_format_title));
		dialog.setIcon(R.drawable.ic_launcher);
		((EditText) dialog.findViewById(R.id.label_notification))
				.setText(current_toggle.getDformat());
		((TextView) dialog.findViewById(R.id.text_notif))
				.setText(R.string.dformat);
		dialog.findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String s = ((EditText) dialog
								.findViewById(R.id.label_notification))
								.getText().toString();
						current_toggle.setDformat(s);
						updateOverview();
						dialog.dismiss();
					}
				});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});

		dialog.show();
	}

	/**
	 * Loads the profile <label>_switcher.xml. The XML is parsed on a worker thread and applied on
	 * the UI thread; mode 0 applies appearance and toggles, 1 only the toggles, 2 only the
	 * appearance attributes. When the storage state is MEDIA_UNMOUNTED only a toast is shown; any
	 * other state goes on to parse.
	 */
	private void restorPreferences(final String file, final int mode) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_UNMOUNTED.equals(state)) {
			Toast.makeText(getActivity(), R.string.no_sd, Toast.LENGTH_LONG)
					.show();
		} else {
			final ProgressDialog dialog = ProgressDialog.show(getActivity(),
					getString(R.string.wait), getString(R.string.wait));
			dialog.show();
			// getActivity() is captured now so the worker thread still has an activity to post
			// back to.
			final Activity activity = getActivity();
			Thread t = new Thread() {

				@Override
				public void run() {

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// Entity references are not expanded while the profile is parsed.
					dbf.setExpandEntityReferences(false);
					Element elt = null;
					try {
						// Same naming scheme as savePreferences and createProfilList:
						// <label>_switcher.xml in the profils folder on external storage.
						File xml = new File(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/Widgetsoid/"
										+ "/profils/"
										+ file + "_switcher.xml");
						DocumentBuilder db;
						db = dbf.newDocumentBuilder();
						Document dom = db.parse(xml);
						elt = dom.getDocumentElement();
					} catch (Exception e) {
						// On any read or parse error elt stays null, which the UI step reports as
						// a wrong profile.
						dialog.dismiss();
						e.printStackTrace();
					}
					final Element rootElement = elt;

					// All view and field changes happen on the UI thread, since rootView's
					// checkboxes and spinners belong to it.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Nothing to apply once the screen is gone.
							if (!isAdded())
								return;
							// A missing file or unparsable XML reaches this branch with a toast.
							if (rootElement == null) {
								Toast.makeText(getActivity(),
										"Wrong profil or too old",
										Toast.LENGTH_LONG).show();
							} else {
								try {

									NamedNodeMap attributs = rootElement
											.getAttributes();
									// Clears init so the spinner selections made below redraw the
									// preview without opening colour or image pickers.
									init = false;
									// Every attribute read here is required: a missing one makes
									// getNamedItem return null, and the resulting exception lands
									// in the catch below with the wrong-profile toast, leaving the
									// settings applied up to that point.
									if(mode == 0 || mode == 2) {
										path_background = attributs.getNamedItem(
												"background_image").getNodeValue();
										((CheckBox) rootView.findViewById(R.id.hideIcons))
										.setChecked(Boolean.parseBoolean(attributs
												.getNamedItem("hide_icon").getNodeValue()));
										((CheckBox) rootView.findViewById(R.id.showLabel))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("show_label")
														.getNodeValue()));
										((CheckBox) rootView.findViewById(R.id.labelonline))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("label_online")
														.getNodeValue()));
										// Colours are stored as signed decimal ints, as written by
										// savePreferences with String.valueOf.
										color_label = Integer.parseInt(attributs
												.getNamedItem("label_color").getNodeValue());
										((CheckBox) rootView.findViewById(R.id.toggleModifiable))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("modifiable")
														.getNodeValue()));
										((CheckBox) rootView.findViewById(R.id.topNotif))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("notiftop")
														.getNodeValue()));
										((CheckBox) rootView.findViewById(R.id.isvertical))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("isvertical")
														.getNodeValue()));
										((CheckBox) rootView.findViewById(R.id.tworow))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("tworow").getNodeValue()));
										((Spinner) rootView
												.findViewById(R.id.backgroundImageSpinner))
												.setSelection(Integer
														.parseInt(attributs.getNamedItem(
																"background").getNodeValue()));
										backgroundColor = Integer.parseInt(attributs
												.getNamedItem("background_color")
												.getNodeValue());
										((Spinner) rootView
												.findViewById(R.id.backgroundAlphaSpinner))
												.setSelection(Integer
														.parseInt(attributs.getNamedItem(
																"background_opacity")
																.getNodeValue()));
										((CheckBox) rootView
												.findViewById(R.id.separationVisible))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("separation")
														.getNodeValue()));
										
										((Spinner) rootView
												.findViewById(R.id.type_indicator))
												.setSelection(Integer
														.parseInt(attributs.getNamedItem(
																"indicator_type")
																.getNodeValue()));
										
										((Spinner) rootView
												.findViewById(R.id.color_icone))
												.setSelection(Integer
														.parseInt(attributs.getNamedItem(
																"icone_type")
																.getNodeValue()));

										color_bottom = Integer.parseInt(attributs
												.getNamedItem("indicator_color")
												.getNodeValue());
										
										color_icon = Integer.parseInt(attributs
												.getNamedItem("icone_color")
												.getNodeValue());
										
										color_blur = Integer.parseInt(attributs
												.getNamedItem("color_blur")
												.getNodeValue());

										((Spinner) rootView
												.findViewById(R.id.outterblur))
												.setSelection(Integer
														.parseInt(attributs.getNamedItem(
																"blur_mode")
																.getNodeValue()));
										
										((Spinner) rootView
												.findViewById(R.id.color_bottom))
												.setSelection(Integer
														.parseInt(attributs.getNamedItem(
																"indicator_spinner_color")
																.getNodeValue()));

										((CheckBox) rootView
												.findViewById(R.id.useRoundCorners))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("round_corner")
														.getNodeValue()));

										widget_name = attributs.getNamedItem(
												"widget_name").getNodeValue();

										((CheckBox) rootView
												.findViewById(R.id.iconHightlight))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("icon_highlight")
														.getNodeValue()));

										((CheckBox) rootView
												.findViewById(R.id.toggleIconModifiable))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("icon_modif")
														.getNodeValue()));

										((CheckBox) rootView
												.findViewById(R.id.addColorFilter))
												.setChecked(Boolean.parseBoolean(attributs
														.getNamedItem("color_filter")
														.getNodeValue()));
									}

									// Mode 0 or 1 replaces the toggles list with the profile's
									// button elements, in document order.
									if (mode == 0 || mode == 1) {

										NodeList buttons = rootElement.getElementsByTagName("button");
										toggles.clear();
										
										for (int i = 0; i < buttons.getLength(); i++) {
                                        	
											Node button = buttons.item(i);
											// Each button's content attribute is the string
											// produced by Toggle.serialise when the profile was
											// saved.
											Toggle t = new Toggle();
											t.deserialize(button.getAttributes()
													.getNamedItem("content").getNodeValue());
											// internal_img is cleared for every loaded toggle, as
											// saveSettings also does before serialising.
											t.setInternal_img("");
											t.setUrl_img(t
													.getUrl_img()
													.replaceFirst(
															".*/Widgetsoid/",
															"file://"
																	+ Environment
																			.getExternalStorageDirectory()
															+ "/Widgetsoid/"));
											// Id 61 entries are kept only above Honeycomb and when
											// Globals.isDonate returns true; all other ids are
											// always kept.
											if (t.getId() == 61) {
												if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
														&& Globals.isDonate(
																getActivity(),
																false)) {
													toggles.add(t);
												}
											} else {
												toggles.add(t);
											}

											// Loading an id 28 toggle requests admin access, just
											// as adding one from the catalogue does.
											if (t.getId() == 28) {
												((SettingWidgetActivity) getActivity()).closeonpause = false;
												Globals.setAdminAccess(
														getActivity(), true);
											}
											
										}
                                        
									}

									// The drag list and the preview are refreshed even in mode 2,
									// where the toggles did not change.
									current_adapter.notifyDataSetChanged();
									updateOverview();
									dialog.dismiss();

								} catch (Exception e) {
									e.printStackTrace();
									dialog.dismiss();
									Toast.makeText(getActivity(),
											"Wrong profil !", Toast.LENGTH_LONG)
											.show();
								}
							}
						}
					});
				}
			};
			t.start();
		}
	}

	/**
	 * Moves the pager to the given screen index.
	 */
	public void setScreen(int screen) {
		((HorizontalPager) rootView.findViewById(R.id.horizontal_pager))
				.snapToScreen(screen);
	}
	/**
	 * Saves the widget and closes the editor. The order matters: the preferences are committed,
	 * the preview is rendered to a bitmap on external storage, notification mode refreshes its row
	 * and notifications, then the widget id is returned with RESULT_OK, the activity finishes and
	 * all widgets are asked to update.
	 */
	public void saveSettings() {	

		// Requires preferences, which setWidgetId sets.
		SharedPreferences.Editor e = preferences.edit();
        e.putBoolean("round_corner", ((CheckBox) rootView.findViewById(R.id.useRoundCorners)).isChecked());
        e.putBoolean("linelabel", ((CheckBox) rootView.findViewById(R.id.labelonline)).isChecked());
        e.putBoolean("iconhight", ((CheckBox) rootView.findViewById(R.id.iconHightlight)).isChecked());
        e.putBoolean("ismodif", ((CheckBox) rootView.findViewById(R.id.toggleModifiable)).isChecked());
        e.putBoolean("modificon", ((CheckBox) rootView.findViewById(R.id.toggleIconModifiable)).isChecked());
        e.putBoolean("defstate", ((CheckBox) rootView.findViewById(R.id.defaultState)).isChecked());
        e.putBoolean("hassep", ((CheckBox) rootView.findViewById(R.id.separationVisible)).isChecked());
        e.putBoolean("showlabel", ((CheckBox) rootView.findViewById(R.id.showLabel)).isChecked());
        e.putBoolean("hideicons", ((CheckBox) rootView.findViewById(R.id.hideIcons)).isChecked());
        e.putBoolean("color_filter", ((CheckBox) rootView.findViewById(R.id.addColorFilter)).isChecked());
        
        e.putBoolean("notifpopup", ((CheckBox) rootView.findViewById(R.id.openPopup)).isChecked());
        e.putBoolean("notifontop", ((CheckBox) rootView.findViewById(R.id.topNotif)).isChecked());
        e.putBoolean("isvertical", ((CheckBox) rootView.findViewById(R.id.isvertical)).isChecked());
        e.putBoolean("tworow", ((CheckBox) rootView.findViewById(R.id.tworow)).isChecked());
        
    	// Counts and sizes are stored as ints; labelsize -1 means unset.
    	e.putInt("nbfirstrow", limit);
    	e.putInt("labelsize", currentSizeLabel);

		// nbtoggles tells restorWidget how many bt_ keys to read back.
		e.putInt("nbtoggles", toggles.size());
        e.putInt("notif_icon", ((Spinner)rootView.findViewById(R.id.notif_icon)).getSelectedItemPosition());

        e.putInt("bg_color", backgroundColor);
        e.putInt("outterblur", color_blur);
        e.putInt("label_color", color_label);
        
        e.putInt("icon_colorval", color_icon);
        e.putInt("color_bottomval", color_bottom);        
        e.putInt("icon_color", ((Spinner)rootView.findViewById(R.id.color_icone)).getSelectedItemPosition()); 
        
        e.putInt("outterblurmode", ((Spinner)rootView.findViewById(R.id.outterblur)).getSelectedItemPosition());
        e.putInt("typeIndicator", ((Spinner)rootView.findViewById(R.id.type_indicator)).getSelectedItemPosition());
        e.putInt("bg_widget", ((Spinner)rootView.findViewById(R.id.backgroundImageSpinner)).getSelectedItemPosition());
        e.putInt("indic_color", ((Spinner)rootView.findViewById(R.id.color_bottom)).getSelectedItemPosition());

        e.putInt("alpha", ((Spinner)rootView.findViewById(R.id.backgroundAlphaSpinner)).getSelectedItemPosition());

		e.putString("img_bg", path_background);
		e.putString("widgetname", widget_name);
		
        // Overwritten below once the id list has been built.
        e.putString("buttons", "," );
        // Id list with leading and trailing commas. Example: toggles with ids 0, 5 and 53 give
        // ,0,5,53, and an empty widget gives a single comma.
        String ids = ",";
        for (int i = 0; i < toggles.size(); i++) {
        	toggles.get(i).setInternal_img("");
            // Each toggle is stored under bt_<widgetId>_<index>, after its internal_img is
            // cleared. Example: widget 12 with three toggles writes bt_12_0, bt_12_1 and bt_12_2;
            // keys from an earlier, longer list stay in the file, and nbtoggles limits what is
            // read back.
            e.putString("bt_"+myAppWidgetId+"_" + i, toggles.get(i).serialise());
            ids += toggles.get(i).getId()+",";
        }
        e.putString("buttons", ids );            	
        e.putBoolean("isnotif", notif_mode );		        
		// saved marks the file as written by this editor; setWidgetId applies the default theme
		// only when it is absent.
		e.putBoolean("saved",true);
				
		e.commit();

		// The preview container, two levels up from the toggle row, is rendered to a bitmap and
		// written for this id and mode.
		Globals.setBitmapToSD(Globals.getBitmapFromView(((View) rootView.findViewById(R.id.cbtn).getParent().getParent())), myAppWidgetId, notif_mode);
		
		// In notification mode the database row is updated, notifications are rebuilt and the
		// notification carrying this id is cancelled.
		if(notif_mode){
			DataBaseHelper d =  new DataBaseHelper(getActivity()); 
			d.updateNotification(myAppWidgetId, 0, 1);
			d.close();
			
			UpdateService.restaureNotifications(getActivity(), -1);
			
			NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.cancel(myAppWidgetId);
		}
    	// The host reads EXTRA_APPWIDGET_ID from the result, and setResult has to come before
    	// finish for the result to be delivered.
    	Intent resultValue = new Intent();
    	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myAppWidgetId);
	    getActivity().setResult(android.app.Activity.RESULT_OK, resultValue);
    	getActivity().finish();
   	 	Globals.updateWidgets(getActivity(), -1);		
	}	
	
	
	/**
	 * Writes the current settings as a profile named label. Storage must be mounted read-write;
	 * the read-only and shared states show a toast. Serialising and writing happen on a worker
	 * thread, and the list refresh on the UI thread.
	 */
	public void savePreferences(final String label, final boolean update){

		String state = Environment.getExternalStorageState();
		 if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			 // We can only read the media
			Toast.makeText(getActivity(), R.string.read_only_sd, Toast.LENGTH_LONG).show();
		 } else if (Environment.MEDIA_SHARED.equals(state)) {
			// Material is shared with pc, can not be accessed
			 Toast.makeText(getActivity(), R.string.read_only_sd, Toast.LENGTH_LONG).show();
		} else if (Environment.MEDIA_MOUNTED.equals(state)) {
			
			final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.wait),
					getString(R.string.wait));		    
			dialog.show();

			final Activity activity = getActivity();
			Thread t = new Thread() {
				@Override
				public void run() {
					// The XML root carries every appearance option as an attribute, followed by a
					// buttons element with one button per toggle; restorPreferences reads the same
					// attribute names back.
					XmlSerializer serializer = Xml.newSerializer();
					StringWriter writer = new StringWriter();
					boolean written = false;
					
					try {
						serializer.setOutput(writer);
						serializer.startDocument("UTF-8", true);
						serializer.startTag("", "profil");
						serializer.attribute("", "nb_buttons", String.valueOf(toggles.size()));
						serializer.attribute("", "label_color", String.valueOf(color_label));
						serializer.attribute("", "label_online", String.valueOf(((CheckBox) rootView.findViewById(R.id.labelonline)).isChecked()));
						serializer.attribute("", "modifiable", String.valueOf(((CheckBox) rootView.findViewById(R.id.toggleModifiable)).isChecked()));
						serializer.attribute("", "background", String.valueOf(((Spinner) rootView.findViewById(R.id.backgroundImageSpinner)).getSelectedItemPosition()));
						serializer.attribute("", "background_color", String.valueOf(backgroundColor));
						serializer.attribute("", "background_image", String.valueOf(path_background));
						serializer.attribute("", "background_opacity", String.valueOf(((Spinner) rootView.findViewById(R.id.backgroundAlphaSpinner)).getSelectedItemPosition()));
						serializer.attribute("", "separation", String.valueOf(((CheckBox) rootView.findViewById(R.id.separationVisible)).isChecked()));
						serializer.attribute("", "indicator_type", String.valueOf(((Spinner) rootView.findViewById(R.id.type_indicator)).getSelectedItemPosition()));
						serializer.attribute("", "indicator_spinner_color", String.valueOf(((Spinner) rootView.findViewById(R.id.color_bottom)).getSelectedItemPosition()));
						serializer.attribute("", "indicator_color", String.valueOf(color_bottom));
						serializer.attribute("", "icone_type", String.valueOf(((Spinner) rootView.findViewById(R.id.color_icone)).getSelectedItemPosition()));
						serializer.attribute("", "icone_color", String.valueOf(color_icon));
						serializer.attribute("", "color_blur", String.valueOf(color_blur));
						serializer.attribute("", "blur_mode", String.valueOf(((Spinner) rootView.findViewById(R.id.outterblur)).getSelectedItemPosition()));
						serializer.attribute("", "round_corner", String.valueOf(((CheckBox) rootView.findViewById(R.id.useRoundCorners)).isChecked()));
						serializer.attribute("", "widget_name", String.valueOf(widget_name));
						serializer.attribute("", "icon_highlight", String.valueOf(((CheckBox) rootView.findViewById(R.id.iconHightlight)).isChecked()));
						serializer.attribute("", "icon_modif", String.valueOf(((CheckBox) rootView.findViewById(R.id.toggleIconModifiable)).isChecked()));
						serializer.attribute("", "color_filter", String.valueOf(((CheckBox) rootView.findViewById(R.id.addColorFilter)).isChecked()));
						serializer.attribute("", "hide_icon", String.valueOf(((CheckBox) rootView.findViewById(R.id.hideIcons)).isChecked()));
						serializer.attribute("", "show_label", String.valueOf(((CheckBox) rootView.findViewById(R.id.showLabel)).isChecked()));
						
						serializer.attribute("", "notiftop", String.valueOf(((CheckBox) rootView.findViewById(R.id.topNotif)).isChecked()));

						serializer.attribute("", "isvertical", String.valueOf(((CheckBox) rootView.findViewById(R.id.isvertical)).isChecked()));
						serializer.attribute("", "tworow", String.valueOf(((CheckBox) rootView.findViewById(R.id.tworow)).isChecked()));						
						
						serializer.startTag("", "buttons");						
						for (int i = 0; i < toggles.size(); i++) {
							serializer.startTag("", "button");
							serializer.attribute("", "content", toggles.get(i).serialise());
							serializer.endTag("", "button");
						}
						serializer.endTag("", "buttons");
						serializer.endTag("", "profil");
						serializer.endDocument();
						// Globals.writeFile returns whether the file was written, and update is
						// passed through to it.
						written = Globals.writeFile(writer.toString(), label+"_switcher.xml", update);
						
					} catch (Exception e) {
						dialog.dismiss();
						e.printStackTrace();
					}
					// The list is rebuilt and the dialog dismissed on the UI thread, whether or
					// not the write succeeded; a failed write is told.
					final boolean saved = written;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							if (!isAdded())
								return;
							if (!saved)
								Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
							createProfilList();
							dialog.dismiss();
						}
					});

				}
			};
			t.start();

		}else{
			// Any state other than mounted, read-only or shared, such as unmounted or removed,
			// lands here.
			Toast.makeText(getActivity(), R.string.no_sd, Toast.LENGTH_LONG).show();
		}


	}
	
	/**
	 * Fills the profile list from the files in the profils folder on external storage. Only names
	 * containing switcher are listed, shown without the _switcher.xml suffix, and the one equal to
	 * defaulttheme is flagged. A missing folder gives an empty list.
	 */
	public void createProfilList(){

        ArrayList<Choose_app_row_bean> listRow = new ArrayList<Choose_app_row_bean>();
		ListView mProfilsList = (ListView) rootView.findViewById(R.id.profil_list);

        File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Widgetsoid//profils/");	        
        File[] files;
        if (folder.isDirectory()) {

        		FileFilter fileFilter = new FileFilter()
        		{
        		  @Override
        		  public boolean accept(File file)
        		  {
        		    // Example: home_switcher.xml passes and is listed as home; notes.txt is
        		    // skipped.
        		    return file.getName().contains("switcher");
        		  }
        		};
        		
        		files = folder.listFiles(fileFilter);
	            for (int i = 0; i < files.length; i++) {
	                String name = files[i].getName();
	                Choose_app_row_bean b = new Choose_app_row_bean(null, name.replace("_switcher.xml", ""), null, "");
	            	// "defaulttheme" holds the label, without the suffix.
	            	if(b.getName().equals(global_prefs.getString("defaulttheme", ""))){
	            		b.setIs_default(true);
	            	}	            	
	                listRow.add(b);
				}
        }

        // A new adapter is set on each call, so the list always mirrors the folder as it is now.
        mProfilsList.setAdapter(new ArrayAdapterApps(getActivity(), R.layout.files_row, listRow, false));
		
	}


	// Returns the settings layout of a toggle, -1 when it has none, -2 for a special case
	public static int getLayoutSettings(int id){
		int temp ;
		// Ids sharing a case share one layout, and showSettings then configures its controls per
		// id. Example: ids 33, 34, 35, 51 and 52 all get settings_refresh.
		switch (id) {
		case(1):
			temp = R.layout.settings_brightness;
			break;
		case(8):
			temp = R.layout.settings_screen_timeout;
			break;
		case(0):
			temp = R.layout.settings_wifi;
			break;
		case(10):
			temp = R.layout.settings_flash;
			break;
		case(4):
			temp = R.layout.settings_bluetooth;
			break;
		case(33):
		case(34):
		case(35):
		case(51):
		case(52):
			temp = R.layout.settings_refresh;
			break;
		case(5):
			temp = R.layout.settings_data;
			break;
		case(6):
			temp = R.layout.settings_sound;
			break;
		case(32):
		case(54):
			temp = R.layout.settings_temp;
			break;
		case(29):
			temp = R.layout.settings_contact;
			break;
		case(53):
			temp = R.layout.settings_clock;
			break;
		case(27):
		case(30):
		case(47):
		case(50):
		case(65):
		case(66):
			temp = R.layout.settings_battery;
			break;
		case(3):
			temp = R.layout.settings_gps;
			break;

		// 61 has no layout; showSettings opens ActivityCustomToggle for it instead of a dialog.
		case(61):
			temp = -2;
			break;
		case(21):
			temp = R.layout.settings_reboot;
			break;

		case(56):
			temp = R.layout.settings_command;
			break;
		case(55):
			temp = R.layout.settings_swipe;
			break;
		default:
			temp = -1;
		break;
		}
		return temp;
	}


	/**
	 * Rebuilds the preview from scratch: both rows are emptied, the options are read from the
	 * checkboxes and spinners, background and orientation are set, then each toggle is configured,
	 * asked for its view and added to the first or second row. Nearly every change in the editor
	 * ends by calling it.
	 */
	public void updateOverview(){
		((LinearLayout) rootView.findViewById(R.id.cbtn)).removeAllViews();
		((LinearLayout) rootView.findViewById(R.id.cbtn2)).removeAllViews();

		// Spinner positions and checkbox states are read once here and applied to every toggle
		// below.
		int type_ind =((Spinner) rootView.findViewById(R.id.type_indicator)).getSelectedItemPosition();

		boolean hideIcons =((CheckBox)  rootView.findViewById(R.id.hideIcons) ).isChecked();

		boolean defaultState = ((CheckBox)  rootView.findViewById(R.id.defaultState) ).isChecked();
		boolean highlight = ((CheckBox)  rootView.findViewById(R.id.iconHightlight) ).isChecked();

		boolean separateur =((CheckBox)  rootView.findViewById(R.id.separationVisible) ).isChecked();
		boolean hideLabels ;

		if(((CheckBox)  rootView.findViewById(R.id.showLabel) ).isChecked())
			hideLabels=false;
		else
			hideLabels=true;
		

		boolean roundcorner =((CheckBox)  rootView.findViewById(R.id.useRoundCorners) ).isChecked();
		boolean singleline =((CheckBox)  rootView.findViewById(R.id.labelonline) ).isChecked();

		boolean addFilter = ((CheckBox)  rootView.findViewById(R.id.addColorFilter) ).isChecked();

		boolean isvertical =((CheckBox)  rootView.findViewById(R.id.isvertical) ).isChecked();
		boolean tworow =((CheckBox)  rootView.findViewById(R.id.tworow) ).isChecked();


		// These locals hold spinner positions and shadow the colour fields of the same names,
		// which the loop below reaches through this.
		int color_bottom =((Spinner) rootView.findViewById(R.id.color_bottom)).getSelectedItemPosition();
		int color_icon =((Spinner) rootView.findViewById(R.id.color_icone)).getSelectedItemPosition();

		int blur_mode = ((Spinner) rootView.findViewById(R.id.outterblur)).getSelectedItemPosition();

		// Position 9 is the entry that opens the custom indicator colour picker; with it, rounded
		// corners are turned off and the checkbox is unticked to match.
		if(color_bottom == 9){
			roundcorner = false;
			((CheckBox)  rootView.findViewById(R.id.useRoundCorners) ).setChecked(false);
		}
		// The second row is shown only when two rows are on.
		if(tworow)
			rootView.findViewById(R.id.cbtn2).setVisibility(View.VISIBLE);
		else
			rootView.findViewById(R.id.cbtn2).setVisibility(View.GONE);

		// The later visibility test for modify_widget_button replaces this one, so the button ends
		// up visible only when both toggleModifiable and toggleIconModifiable are ticked.
		if(((CheckBox)  rootView.findViewById(R.id.toggleModifiable) ).isChecked())
			rootView.findViewById(R.id.modify_widget_button).setVisibility(View.VISIBLE);
		else	
			rootView.findViewById(R.id.modify_widget_button).setVisibility(View.GONE);
		
		int background =((Spinner) rootView.findViewById(R.id.backgroundImageSpinner)).getSelectedItemPosition();
		// Each alpha spinner step removes 10 percent of 255, using integer division. Example:
		// position 3 gives 3*10*255/100 = 76, so alpha is 179; position 0 gives 255 and position
		// 10 gives 0.
		int alpha = 255-(((Spinner) rootView.findViewById(R.id.backgroundAlphaSpinner)).getSelectedItemPosition()*10*255/100);

		((ImageView) rootView.findViewById(R.id.image_background)).setAlpha(alpha);
		((ImageView) rootView.findViewById(R.id.image_background2)).setAlpha(alpha);

		// Notification mode has no white or default drawable background: positions 1 and 0 become
		// a colour fill, position 3, in white or dark grey, and the backgroundColor field is
		// overwritten with that colour.
		if(this.notif_mode){
			if(background == 1){
				backgroundColor =  Color.WHITE;
				background = 3;
			}
			if(background == 0){
				backgroundColor =  Color.DKGRAY;
				background = 3;
			}

		}

		

		// image_background shows drawables and image_background2 shows generated bitmaps; the
		// branches below leave exactly one of them visible.
		rootView.findViewById(R.id.image_background).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.image_background2).setVisibility(View.GONE);

		// Background positions: 2 blank, 3 colour fill, 1 white drawable, 4 image from
		// path_background, anything else the default drawable.
		if(background == 2){
			((ImageView)  rootView.findViewById(R.id.image_background)).setImageResource(R.drawable.blank);

		}else if(background == 3){ 
			rootView.findViewById(R.id.image_background2).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.image_background).setVisibility(View.GONE);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
				((ImageView) rootView.findViewById(R.id.image_background2)).setImageBitmap(Globals.getBitmapColored(this.getActivity(), backgroundColor, false , false));
			}
			else{ 
				((ImageView) rootView.findViewById(R.id.image_background2)).setImageBitmap(Globals.getBitmapColored(this.getActivity(), backgroundColor,false ,true));
			}
		}else if(background == 1){
			((ImageView)  rootView.findViewById(R.id.image_background)).setImageResource(R.drawable.appwidget_bg_white_100);

		}else if(background==4){
			// A picture that cannot be opened is only logged; image_background2 has already been
			// made visible, so it keeps whatever bitmap it held.
			try {
				rootView.findViewById(R.id.image_background2).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.image_background).setVisibility(View.GONE);
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), Uri.parse(path_background));
				((ImageView) rootView.findViewById(R.id.image_background2)).setImageBitmap(bitmap);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}else
			((ImageView)  rootView.findViewById(R.id.image_background)).setImageResource(R.drawable.appwidget_bg_100);

		if(((CheckBox) rootView.findViewById(R.id.toggleIconModifiable) ).isChecked() 
				&& ((CheckBox)  rootView.findViewById(R.id.toggleModifiable) ).isChecked())
			rootView.findViewById(R.id.modify_widget_button).setVisibility(View.VISIBLE);
		else	
			rootView.findViewById(R.id.modify_widget_button).setVisibility(View.GONE);

		rootView.findViewById(R.id.toggle_sep).setVisibility(View.GONE);

		
		
		// Vertical: mainc lays the rows side by side, each row stacks its toggles and the rows
		// take equal width. Horizontal is the reverse, with equal heights. toggle_sep between the
		// rows shows only for vertical with separators on.
		if(isvertical){
			if(separateur)
				rootView.findViewById(R.id.toggle_sep).setVisibility(View.VISIBLE);

			((LinearLayout) rootView.findViewById(R.id.mainc)).setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout)  rootView.findViewById(R.id.cbtn)).setOrientation(LinearLayout.VERTICAL);
			rootView.findViewById(R.id.cbtn).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			((LinearLayout)  rootView.findViewById(R.id.cbtn2)).setOrientation(LinearLayout.VERTICAL);
			rootView.findViewById(R.id.cbtn2).setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		}else{
			((LinearLayout) rootView.findViewById(R.id.mainc)).setOrientation(LinearLayout.VERTICAL);

			((LinearLayout)  rootView.findViewById(R.id.cbtn)).setOrientation(LinearLayout.HORIZONTAL);
			rootView.findViewById(R.id.cbtn).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
			((LinearLayout)  rootView.findViewById(R.id.cbtn2)).setOrientation(LinearLayout.HORIZONTAL);
			rootView.findViewById(R.id.cbtn2).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));


		}
		
		
		// For each toggle: set position, widget id, label and every display option, then build its
		// view and place it.
		for(int i = 0;i<toggles.size();i++){
			final Toggle t = toggles.get(i);
			
			// Position starts as the index and is then overridden. Example with limit 5, two rows,
			// horizontal: toggle 0 gets 5, toggles 1 to 4 keep 1 to 4, toggle 5 gets 0 and later
			// ones keep their index. Vertical: every toggle gets limit, except index limit-1,
			// which gets 0 when two rows are on.
			t.setPosition(i);
			t.setWidget_id(myAppWidgetId);

			// The toggle id indexes MyButtons.text, so every id must be a valid index into that
			// array.
			t.setText(getString(MyButtons.text[t.getId()]));



			if((tworow && i==0)||isvertical)
				t.setPosition(this.limit);

			if(tworow && i==(this.limit-1) && isvertical)
				t.setPosition(0);				

			if(tworow && i==(this.limit) && !isvertical)
				t.setPosition(0);

			t.setBlur_mode(blur_mode);
			t.setBlur_color(color_blur);
			t.setSizeLabel(this.currentSizeLabel);

			t.setDefaultstate(defaultState);
			t.setHighlight(highlight);

			// setIcon_color gets the spinner position and setCustom_icon_color the picked colour;
			// the bottom colour below follows the same split.
			t.setIcon_color(color_icon);
			t.setCustom_icon_color(this.color_icon);

			t.setAddFilter(addFilter);

			t.setBottom_color(color_bottom);

			t.setCustom_bottom_color(this.color_bottom);			
			
			

			t.setSinglelinelabels(singleline);

			t.setLabel_color(this.color_label);

			t.setType_ind(type_ind);
			t.setIs_last(false);

			t.setRounded_corner(roundcorner);
			t.setHide_icons(hideIcons);
			t.setHide_labels(hideLabels);
			t.setIs_alone(false);
			// A lone toggle in a horizontal widget is flagged as alone.
			if((1==toggles.size() && !isvertical))
				t.setIs_alone(true);


			// The last toggle is flagged as last, except in a vertical single-row widget, where it
			// is flagged as alone instead.
			if(i==toggles.size()-1)
				t.setIs_last(true);
			if(i==toggles.size()-1 && isvertical  && !tworow){
				t.setIs_last(false);
				t.setIs_alone(true);
			}

			// A fresh view is built from the toggle on each pass, since both rows were emptied at
			// the start.
			View v =  t.getView(this.getActivity());
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.appwidget_button_center));
			// The tag is the toggle's index in toggles; the click handler below reads it back to
			// find the toggle.
			v.setTag(i);	


			// With two rows, indices below limit go to cbtn and the rest to cbtn2. Example: limit
			// 5 and 8 toggles put 0 to 4 in the first row and 5 to 7 in the second.
			if((tworow && i < this.limit) || !tworow){
				// Separators go between toggles of a horizontal row only, so none precedes the
				// first toggle of a row.
				if(i>0 && separateur && !isvertical){
					LinearLayout sep = new LinearLayout(this.getActivity());
					ImageView.inflate(this.getActivity(), R.layout.separation_view, sep);
					((LinearLayout) rootView.findViewById(R.id.cbtn)).addView(sep, 
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

				}

				
				// Horizontal rows share their width equally, except id 53, which keeps its own
				// width; vertical rows share their height equally.
				if(!isvertical)
					if(t.getId() != 53)
						((LinearLayout)  rootView.findViewById(R.id.cbtn)).addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
					else
						((LinearLayout)  rootView.findViewById(R.id.cbtn)).addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
					
					
				else
					((LinearLayout)  rootView.findViewById(R.id.cbtn)).addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));


			}
			else{
				// In the second row the first toggle is index limit, so separators start after it.
				if(i>this.limit && separateur && !isvertical){
					LinearLayout sep = new LinearLayout(this.getActivity());
					ImageView.inflate(this.getActivity(), R.layout.separation_view, sep);
					((LinearLayout) rootView.findViewById(R.id.cbtn2)).addView(sep, 
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

				}
				if(!isvertical)
					if(t.getId() != 53)
						((LinearLayout)  rootView.findViewById(R.id.cbtn2)).addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
					else
						((LinearLayout)  rootView.findViewById(R.id.cbtn2)).addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				else
					((LinearLayout)  rootView.findViewById(R.id.cbtn2)).addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

			}


			// Same QuickAction menu as in the drag list, for taps on the preview; the toggle is
			// found from the view's tag at the time of the tap.
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(final View view) {		

					final QuickAction q = new QuickAction(WidgetSettingsFragment.this.getActivity(), LinearLayout.VERTICAL);

					ActionItem supprimer = new ActionItem(2, WidgetSettingsFragment.this.getActivity().getString(R.string.supprimer), WidgetSettingsFragment.this.getActivity().getResources().getDrawable(android.R.drawable.ic_menu_delete));
					ActionItem params = new ActionItem(1, WidgetSettingsFragment.this.getActivity().getString(R.string.parametre), WidgetSettingsFragment.this.getActivity().getResources().getDrawable(android.R.drawable.ic_menu_preferences));
					ActionItem icon = new ActionItem(3, WidgetSettingsFragment.this.getActivity().getString(R.string.modifier_icon), WidgetSettingsFragment.this.getActivity().getResources().getDrawable(android.R.drawable.ic_menu_view));
					ActionItem label = new ActionItem(4, WidgetSettingsFragment.this.getActivity().getString(R.string.chooser_modify), WidgetSettingsFragment.this.getActivity().getResources().getDrawable(android.R.drawable.ic_menu_edit));
					ActionItem orders = new ActionItem(5, WidgetSettingsFragment.this.getActivity().getString(R.string.reorder), WidgetSettingsFragment.this.getActivity().getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size));
					
					q.addActionItem(label);
					q.addActionItem(orders);
					q.addActionItem(icon);
					// Parsed from the tag set above, which holds the index as of the last redraw;
					// each redraw sets the tags again.
					if(getLayoutSettings(toggles.get(Integer.valueOf(view.getTag().toString())).getId()) != -1)
						q.addActionItem(params);
					q.addActionItem(supprimer);

					
					q.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId) {
							switch (actionId) {
							case 1:
								current_toggle =toggles.get(Integer.valueOf(view.getTag().toString()));
								showSettings(toggles.get(Integer.valueOf(view.getTag().toString())).getId());

								break;
								
							case 5:
								sortToggles();

								break;
								
							case 3:
								current_toggle =toggles.get(Integer.valueOf(view.getTag().toString()));
								showPopupIcons();
								break;
								
							case 2:
								// Removal is by object, after checking that the tag is still
								// within the list.
								if(toggles.size() > Integer.valueOf(view.getTag().toString())  ){
									toggles.remove(toggles.get(Integer.valueOf(view.getTag().toString())));
								}

								current_adapter.notifyDataSetChanged();

								updateOverview();
								break;
							case 4:
								current_toggle =toggles.get(Integer.valueOf(view.getTag().toString()));
								showPopupLabel(1);
								break;
							default:
								break;
							}
						}
					});
					q.show(view);			
				}
			};
			v.setOnClickListener(listener);

		}
	}
	


	/**
	 * Edits up to three levels for current_toggle, as brightness percentages or, when
	 * screenTimeOut is true, as screen timeouts of up to six digits. The number of levels is
	 * chosen in a spinner whose position is the level count minus one.
	 */
	public void openBrightnessDialog(final boolean screenTimeOut){
		final CustomizeDialog dialog = new CustomizeDialog(this.getActivity());
		dialog.setLayout(R.layout.brightness_custom_layout);
		if(screenTimeOut){
			dialog.setTitle(R.string.toggleScreenTimeout);
			dialog.setIcon(R.drawable.screen_timeout_on);
		}else{
			dialog.setTitle(R.string.toggleBrightness);
			dialog.setIcon(R.drawable.display_on);
		}

		// The stored level count minus one becomes the initial spinner position.
		int levels_bright = current_toggle.getNblevel();

		if(screenTimeOut){
			((EditText) dialog.findViewById(R.id.b_level1)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			((EditText) dialog.findViewById(R.id.b_level2)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			((EditText) dialog.findViewById(R.id.b_level3)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		}

		((EditText) dialog.findViewById(R.id.b_level1)).setText(current_toggle.getLevel1()+"");
		((EditText) dialog.findViewById(R.id.b_level2)).setText(current_toggle.getLevel2()+"");
		((EditText) dialog.findViewById(R.id.b_level3)).setText(current_toggle.getLevel3()+"");

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(),
				R.array.bright_levels,
				android.R.layout.simple_spinner_dropdown_item);

		((Spinner) dialog.findViewById(R.id.levels_bright)).setAdapter(adapter);
		((Spinner) dialog.findViewById(R.id.levels_bright)).setSelection(levels_bright-1);


		((Spinner) dialog.findViewById(R.id.levels_bright)).setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {

						// Fewer levels disable the lower fields: position 0 leaves only level3
						// editable, position 1 leaves level2 and level3.
						if(position == 0){
							dialog.findViewById(R.id.b_level1).setEnabled(false);
							dialog.findViewById(R.id.b_level2).setEnabled(false);

						}
						if(position == 1){
							dialog.findViewById(R.id.b_level1).setEnabled(false);
							dialog.findViewById(R.id.b_level2).setEnabled(true);
						}

						if(position == 2){
							dialog.findViewById(R.id.b_level1).setEnabled(true);
							dialog.findViewById(R.id.b_level2).setEnabled(true);

						}

					}

					public void onNothingSelected(AdapterView<?> arg0) {}
				});


		dialog.findViewById(R.id.button_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();				
					}
				}
				);

		dialog.findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						int level1;
						int level2;
						int level3;

						// All three fields must be filled, even ones that are disabled.
						if(((EditText) dialog.findViewById(R.id.b_level1)).getText().toString().equals("") 
								|| ((EditText) dialog.findViewById(R.id.b_level2)).getText().toString().equals("")
								|| ((EditText) dialog.findViewById(R.id.b_level3)).getText().toString().equals("")){
							Toast.makeText(WidgetSettingsFragment.this.getActivity(),"All", Toast.LENGTH_SHORT).show();
							return;
						}
						try{
							level1 = Integer.parseInt(((EditText) dialog.findViewById(R.id.b_level1)).getText().toString());
							level2 = Integer.parseInt(((EditText) dialog.findViewById(R.id.b_level2)).getText().toString());
							level3 = Integer.parseInt(((EditText) dialog.findViewById(R.id.b_level3)).getText().toString());
						}catch (Exception e) {
							Toast.makeText(WidgetSettingsFragment.this.getActivity(),"Only integer", Toast.LENGTH_SHORT).show();
							return;
						}

						((EditText) dialog.findViewById(R.id.b_level1)).setTextColor(Color.BLACK);
						((EditText) dialog.findViewById(R.id.b_level2)).setTextColor(Color.BLACK);
						((EditText) dialog.findViewById(R.id.b_level3)).setTextColor(Color.BLACK);

						int  levels_bright = ((Spinner) dialog.findViewById(R.id.levels_bright)).getSelectedItemPosition();

						// Zero for level2 or level3 is raised to 1, and a zero level1 is raised to
						// 1 only when three levels are used.
						if(level2==0)
							level2=1;
						if(level3==0)
							level3=1;

						if(level1==0 && levels_bright == 2){
							level1=1;
							((EditText) dialog.findViewById(R.id.b_level1)).setText(level1+"");	

						}

						// The checks run in order, and the first failure marks its field red with
						// a toast and keeps the dialog open: level1 must not exceed level2 with
						// three levels, level2 must not exceed level3 with two or more, and a
						// brightness level3 must be at most 100. Example: two levels with 0, 50
						// and 30 fails the second check on level2.
						if(level1>level2 && levels_bright == 2){
							((EditText) dialog.findViewById(R.id.b_level1)).setTextColor(Color.RED);
							Toast.makeText(WidgetSettingsFragment.this.getActivity(),R.string.b1_b2, Toast.LENGTH_SHORT).show();

						}else if(level2>level3 && levels_bright >= 1){
							((EditText) dialog.findViewById(R.id.b_level2)).setTextColor(Color.RED);
							Toast.makeText(WidgetSettingsFragment.this.getActivity(),R.string.b2_b3, Toast.LENGTH_SHORT).show();

						}else if(!screenTimeOut && level3>100){
							((EditText) dialog.findViewById(R.id.b_level3)).setTextColor(Color.RED);
							Toast.makeText(WidgetSettingsFragment.this.getActivity(),R.string.max_brightness, Toast.LENGTH_SHORT).show();

						}else{
							current_toggle.setLevel1(level1);
							current_toggle.setLevel2(level2);
							current_toggle.setLevel3(level3);
							// Reached only when every check passes; the spinner position plus one
							// is stored as the level count.
							current_toggle.setNblevel(levels_bright + 1);

							dialog.hide();
						}

					}
				}
				);

		dialog.show();
	}
 /**
  * Opens the settings dialog for a toggle id with the layout from getLayoutSettings, binding each
  * control to current_toggle or to global_prefs. Most controls apply as soon as they change; id 56
  * waits for its apply button. Id 61 launches ActivityCustomToggle instead and returns without a
  * dialog.
  */
 public void showSettings(final int id) {
		final CustomizeDialog dialog = new CustomizeDialog(getActivity());
		int layout = getLayoutSettings(id);
		
		//don't set layout if button who open dialog
		if(id!=61)dialog.setLayout(layout);
		dialog.setIcon(android.R.drawable.ic_menu_preferences);
		dialog.setTitle(getString(R.string.global_pref));
		// Reset for each dialog, so the first spinner callback after setup is skipped.
		spinnerInit=false;
		ArrayAdapter<CharSequence> adapter;
		switch (id) {
		// Id 0: checkboxes for opening the settings activity and for what the label shows; the
		// label-related ones redraw the preview.
		case 0:
			((CheckBox) dialog.findViewById(R.id.toggleWifiSettings)).setChecked(current_toggle.isOpenactivity());
			dialog.findViewById(R.id.toggleWifiSettings).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setOpenactivity(((CheckBox) v).isChecked());
				}

			});
			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean label_w = ((CheckBox) v).isChecked();
					current_toggle.setShowlabel(label_w);
					updateOverview();
				}

			});
			((CheckBox) dialog.findViewById(R.id.showlabelW)).setChecked(current_toggle.isShowAp());
			dialog.findViewById(R.id.showlabelW).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean label_w = ((CheckBox) v).isChecked();
					current_toggle.setShowAp(label_w);
					updateOverview();
				}

			});
			((CheckBox) dialog.findViewById(R.id.showlevelW)).setChecked(current_toggle.isShowSignal());
			dialog.findViewById(R.id.showlevelW).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean label_w = ((CheckBox) v).isChecked();
					current_toggle.setShowSignal(label_w);
					updateOverview();
				}

			});

			break;
		// Id 1: auto mode, popup and label checkboxes plus the brightness mode spinner, whose
		// position 3 opens the custom-level dialog.
		case 1:
			((CheckBox) dialog.findViewById(R.id.useAutoMode)).setChecked(current_toggle.isLuminosite());
			((CheckBox) dialog.findViewById(R.id.popupBright)).setChecked(current_toggle.isPopuplum());
			// The auto-mode row is hidden when Globals.isAutomaticModeSupported returns false.
			if(!Globals.isAutomaticModeSupported(getActivity()))dialog.findViewById(R.id.useAuto_content).setVisibility(View.GONE);

			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setShowlabel(((CheckBox) v).isChecked());
					updateOverview();
				}

			});
			 MySpinner myspinner = (MySpinner) dialog.findViewById(R.id.brightnessList);
			// Create the adapter and set it to the dropdown list.
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.brightness_name,
			android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner.setAdapter(adapter);
			myspinner.setSelection(current_toggle.getBrightmode());
			myspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(spinnerInit){
				//if custom value
				if (position == 3) {
					openBrightnessDialog(false);
				}
				// The position is stored for every real pick, including 3 after its dialog has
				// opened.
				current_toggle.setBrightmode(position);
				}
				else spinnerInit=true;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
			});
			dialog.findViewById(R.id.useAutoMode).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox c = (CheckBox) v;
					current_toggle.setLuminosite(c.isChecked());
				}

			});
			dialog.findViewById(R.id.popupBright).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox c = (CheckBox) v;
					current_toggle.setPopuplum(c.isChecked());
				}

			});
			break;
		// Id 3 writes gpsoneclick to the main preferences, so the choice is shared by every
		// widget.
		case 3:
			((CheckBox) dialog.findViewById(R.id.gpsoneclick)).setChecked(global_prefs.getBoolean("gpsoneclick", false));
			dialog.findViewById(R.id.gpsoneclick).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					global_prefs.edit().putBoolean("gpsoneclick", ((CheckBox) v).isChecked()).commit();
				}

			});
			break;
		case 4:
			((CheckBox) dialog.findViewById(R.id.toggleBlueSettings)).setChecked(current_toggle.isOpenactivity());
			dialog.findViewById(R.id.toggleBlueSettings).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setOpenactivity(((CheckBox) v).isChecked());
				}

			});
			break;

		// Id 5 edits app-wide data settings: datatype, PREF_APN_MODIFIER and dapn, all kept in
		// global_prefs.
		case 5:
			((CheckBox) dialog.findViewById(R.id.allapn)).setChecked(global_prefs.getBoolean("dapn", false));
			Spinner spinner = (Spinner) dialog.findViewById(R.id.typeApnModifier);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.data_toggle_type, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// The default data type is 2 on Honeycomb and above, 0 below.
			final int data_mode=global_prefs.getInt("datatype", Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB?2:0);
			spinner.setSelection(data_mode);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// Position 1 is refused above Froyo: a toast is shown and the spinner moves
					// back to 0, which fires this handler again and stores 0. Position 0 enables
					// the APN controls; any other position disables them and clears dapn.
					if(spinnerInit){
						//not change if > 8 and data
						if (Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO && position==1) {
							Toast.makeText(getActivity(), getString(R.string.doesntwork), Toast.LENGTH_LONG).show();
							((Spinner) dialog.findViewById(R.id.typeApnModifier)).setSelection(0);
						} else {
							if (position == 0) {
								dialog.findViewById(R.id.allapn).setEnabled(true);
								dialog.findViewById(R.id.apnModifier).setEnabled(true);
							} else {
								//disable apn options
								dialog.findViewById(R.id.allapn).setEnabled(false);
								((CheckBox) dialog.findViewById(R.id.allapn)).setChecked(false);
								dialog.findViewById(R.id.apnModifier).setEnabled(false);
								global_prefs.edit().putBoolean("dapn", false).commit();
							}
						global_prefs.edit().putInt("datatype", position).commit();
						}
					}
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			// When the stored type is not 0, the APN controls start disabled and dapn is forced to
			// false.
			if(data_mode!=0){
				//disable apn options
				dialog.findViewById(R.id.allapn).setEnabled(false);
				((CheckBox) dialog.findViewById(R.id.allapn)).setChecked(false);
				dialog.findViewById(R.id.apnModifier).setEnabled(false);
				global_prefs.edit().putBoolean("dapn", false).commit();
			}
			 Spinner spinner1 = (Spinner) dialog.findViewById(R.id.apnModifier);
			// Create the adapter and set it to the dropdown list.
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.apn_modifier_names, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner1.setAdapter(adapter);
			
			// PREF_APN_MODIFIER may be stored as an int or a string; getInt throws
			// ClassCastException for a string, and the catch parses the string instead, with 2 as
			// the default.
			try{
				spinner1.setSelection(global_prefs.getInt("PREF_APN_MODIFIER", 2));
			}
			catch (Exception e) {
				//value stored as a string
				spinner1.setSelection(Integer.parseInt(global_prefs.getString("PREF_APN_MODIFIER", "2")));
			}
			spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(spinnerInit){
					global_prefs.edit().putInt("PREF_APN_MODIFIER",  position).commit();
					}
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			dialog.findViewById(R.id.allapn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					global_prefs.edit().putBoolean("dapn", ((CheckBox) v).isChecked()).commit();
				}

			});
			break;
			// Id 6 stores the ring-mode spinner position on the toggle.
			case 6:
				 Spinner spinner2 = (Spinner) dialog.findViewById(R.id.ringModeSpinner);
				// Create the adapter and set it to the dropdown list.
				adapter = ArrayAdapter.createFromResource(getActivity(), R.array.ringModeWidget, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner2.setAdapter(adapter);
				spinner2.setSelection(current_toggle.getSoundmode());
				spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(spinnerInit)current_toggle.setSoundmode(position);
						else spinnerInit=true;
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				break;
		// Id 8: screen-timeout spinner, where position 2 opens openBrightnessDialog in timeout
		// mode, plus the label checkbox.
		case 8:
			MySpinner myspinner2 = (MySpinner) dialog.findViewById(R.id.screenTimeoutSpinner);
			// Create the adapter and set it to the dropdown list.
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.screenTimeoutWidget, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner2.setAdapter(adapter);
			myspinner2.setSelection(current_toggle.getScreenmode());
			myspinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(spinnerInit){
					//if custom value
					if (position == 2) {
						openBrightnessDialog(true);
					}
					current_toggle.setScreenmode(position);
					}
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setShowlabel(((CheckBox) v).isChecked());
					updateOverview();
				}

			});
			break;

		// Id 10: app-wide flash settings kept in global_prefs.
		case 10:
			((CheckBox) dialog.findViewById(R.id.whiteScreen)).setChecked(global_prefs.getBoolean("whitescreen", false));
			Spinner spinner4 = (Spinner) dialog.findViewById(R.id.typeFlash);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.flash_toggle_type, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner4.setAdapter(adapter);
			// flashmode is stored one below the spinner position, so the default -1 shows position
			// 0. Example: choosing position 2 stores 1.
			spinner4.setSelection(global_prefs.getInt("flashmode", -1)+1);

			spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(spinnerInit)global_prefs.edit().putInt("flashmode", position-1).commit();
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			dialog.findViewById(R.id.whiteScreen).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox c = (CheckBox) v;
					boolean checked = c.isChecked();
					global_prefs.edit().putBoolean("whitescreen", checked).commit();
				}

			});
			break;
		// Id 21 stores the reboot-mode spinner position on the toggle.
		case 21:
			Spinner spinner3 = (Spinner) dialog.findViewById(R.id.rebootModeSpinner);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.reboot_name, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner3.setAdapter(adapter);
			spinner3.setSelection(current_toggle.getRebootmode());
			spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(spinnerInit)current_toggle.setRebootmode(((Spinner) dialog.findViewById(R.id.rebootModeSpinner)).getSelectedItemPosition());
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			break;

		case 50:
		case 65:
		case 27:
		case 47:
		case 30:	
		case 66:
			// Only 27, 50 and 65 get the app chooser (request 6, which writes into
			// current_toggle); for 47, 30 and 66 its row is hidden.
			if (current_toggle.getId() == 27 || current_toggle.getId() == 50 || current_toggle.getId() == 65) {
				dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ActivityChooseApp.class);
						((SettingWidgetActivity) getActivity()).closeonpause = false;
						getActivity().startActivityForResult(intent, 6);
						getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					}
				});
			} else {
				((View) dialog.findViewById(R.id.addApp).getParent()).setVisibility(View.GONE);
			}

			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setShowlabel(((CheckBox) v).isChecked());
					updateOverview();
				}

			});

			break;
		// Id 53 settings: font, app to open, size, label, am/pm and hour format, and date format.
		case 53:
			final MySpinner myspinner5 = (MySpinner) dialog.findViewById(R.id.font);
			AssetManager assets = getActivity().getAssets();
			String[] fonts;
			int index = 0;
			final ArrayList<String> spinnerArray = new ArrayList<String>();
			spinnerArray.add(getString(R.string.defaut));
			try {
				// Fonts are the .ttf files at the root of the assets; the list starts with the
				// default entry, and index is set to the entry matching the toggle's font.
				// Example: assets a.ttf and b.ttf with font b give default, a, b and index 2.
				fonts = assets.list("");
				for (int i = 0; i < fonts.length; i++) {
					if (fonts[i].endsWith(".ttf")) {
						if (fonts[i].replace(".ttf", "").equals(current_toggle.getFont()))
							index = spinnerArray.size();
						spinnerArray.add(fonts[i].replace(".ttf", ""));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner5.setAdapter(spinnerArrayAdapter);
			myspinner5.setSelection(index);
			myspinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Position 0 stores an empty font name for the default. This spinner is not
					// gated by spinnerInit, so its setup callback also redraws once.
					if (position == 0)
						current_toggle.setFont("");
					else
						current_toggle.setFont(spinnerArray.get(position));
					updateOverview();
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			dialog.findViewById(R.id.font);
			dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivityChooseApp.class);
					((SettingWidgetActivity) getActivity()).closeonpause = false;
					getActivity().startActivityForResult(intent, 6);
					getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
			});

			dialog.findViewById(R.id.clockSize).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Type 1 edits current_toggle's clock_size instead of the widget label size.
					showLabelSize(1);
				}
			});
			
			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setShowlabel(((CheckBox) v).isChecked());
					updateOverview();
				}

			});
			
			
			((CheckBox) dialog.findViewById(R.id.showampm)).setChecked(current_toggle.isAm_pm());
			// am/pm can be ticked only while hformat is ticked; otherwise the tick is undone
			// before its value is stored.
			dialog.findViewById(R.id.showampm).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//disable ampm if type hour is off
					if(!((CheckBox) dialog.findViewById(R.id.hformat)).isChecked())((CheckBox) dialog.findViewById(R.id.showampm)).setChecked(false);
					current_toggle.setAm_pm(((CheckBox) v).isChecked());
					updateOverview();
				}

			});
			((CheckBox) dialog.findViewById(R.id.hformat)).setChecked(current_toggle.isType_heure());
			// Unticking hformat unticks the am/pm checkbox in the dialog; the toggle's am/pm value
			// is set only by the am/pm checkbox handler.
			dialog.findViewById(R.id.hformat).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//disable ampm if type hour is off
					if(!((CheckBox) v).isChecked())((CheckBox) dialog.findViewById(R.id.showampm)).setChecked(false);
					current_toggle.setType_heure(((CheckBox) v).isChecked());
					updateOverview();
				}

			});

			MySpinner myspinner7 = (MySpinner) dialog.findViewById(R.id.dateformat);
			ArrayAdapter<CharSequence> adapte = ArrayAdapter.createFromResource(getActivity(), R.array.date_format_preferences,
					android.R.layout.simple_spinner_item);
			adapte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner7.setAdapter(adapte);
			// getPosition returns -1 for a format not found in the array, and entry 8, the
			// free-format entry, is selected then.
			int p = adapte.getPosition(current_toggle.getDformat());
			if (p == -1)
				p = 8;
			myspinner7.setSelection(p);
			myspinner7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(spinnerInit){
					if (position == 8)
						dateFormat();
					else {
						// A preset pick stores the string at the same position of the parallel
						// values array, not the shown label.
						ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
								R.array.date_format_valeurs_preferences, android.R.layout.simple_spinner_item);
						current_toggle.setDformat((String) adapter.getItem(position));
						updateOverview();
					}
				}
				else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			break;
		// Id 55: the swiping broadcast is sent when the dialog opens and after each corner change,
		// and the fswiping broadcast when the dialog is dismissed.
		case 55:
			MySpinner myspinner6 = (MySpinner) dialog.findViewById(R.id.activecorner);
			myspinner6.setSelection(global_prefs.getInt("activecorner", 0));
			Intent intent = new Intent("com.widgetsoid.swiping");
			getActivity().sendBroadcast(intent);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					Intent intent = new Intent("com.widgetsoid.fswiping");
					getActivity().sendBroadcast(intent);
				}
			});
			myspinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(spinnerInit){
					global_prefs.edit().putInt("activecorner", position).commit();
					Intent intent = new Intent("com.widgetsoid.swiping");
					getActivity().sendBroadcast(intent);
				}
				else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			break;
		// Id 56: the command text is stored on the toggle only when apply is pressed.
		case 56:
			final Button b = (Button) dialog.findViewById(R.id.apply);
			final EditText edit = (EditText) dialog.findViewById(R.id.command);
			edit.setText(current_toggle.getInfos1());
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText e = (EditText) dialog.findViewById(R.id.command);
					current_toggle.setInfos1(e.getText().toString());
					dialog.dismiss();
				}
			});
			break;
		// Id 61 is edited through ActivityCustomToggle with the current key from infos1; the
		// result arrives as request 9.
		case 61:
			Intent inten = new Intent(getActivity(), ActivityCustomToggle.class);
			inten.putExtra("id", myAppWidgetId);
			inten.putExtra("key", current_toggle.getInfos1());
			((SettingWidgetActivity) getActivity()).closeonpause = false;
			getActivity().startActivityForResult(inten, 9);
			getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			// Returns before dialog.show, since no layout was set for this id.
			return;
		// Ids 32 and 54 share a layout: 32 gets the app chooser and hides the city section, 54
		// hides the app row and keeps the city.
		case 54:
		case 32:
			{
				if (current_toggle.getId() == 32) {
					dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ActivityChooseApp.class);
							((SettingWidgetActivity) getActivity()).closeonpause = false;
							getActivity().startActivityForResult(intent, 6);
							getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
						}
					});
				} else {
					((View) dialog.findViewById(R.id.addApp).getParent()).setVisibility(View.GONE);
				}
			
			if (id == 32) {
				dialog.findViewById(R.id.content_city).setVisibility(View.GONE);
			}
			((CheckBox) dialog.findViewById(R.id.useCelsius)).setChecked(current_toggle.isIs_celcius());
			dialog.findViewById(R.id.useCelsius).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setIs_celcius(((CheckBox) v).isChecked());
				}

			});
			dialog.findViewById(R.id.city_name).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showCityName();
				}
			});
			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setShowlabel(((CheckBox) v).isChecked());
					updateOverview();
				}

			});
			MySpinner myspinner8 = (MySpinner) dialog.findViewById(R.id.refreshSpinner);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.refresh_interval, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner8.setAdapter(adapter);
			// Selects the entry whose parsed value equals the stored refreshinterval. If none
			// matches, the spinner keeps its default position. Each
			// entry of refresh_interval_values must parse as an int.
			String[] values = getResources().getStringArray(R.array.refresh_interval_values);
			int value = global_prefs.getInt("refreshinterval", -1);
			for (int i = 0; i < values.length; i++) {
				if (Integer.parseInt(values[i]) == value) {
					myspinner8.setSelection(i);
				}
			}
			// Position 0 cancels the refresh alarm; any other position sets it to repeat every
			// values[position] milliseconds from now, on the wall clock without waking the device.
			// The chosen value goes to refreshinterval, shared by every widget.
			myspinner8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					String[] values = getResources().getStringArray(R.array.refresh_interval_values);
					if(spinnerInit){
					Intent intent = new Intent("com.widgetsoid.update");
					// Both branches build an equal PendingIntent, with the same action and request
					// code, which is what lets cancel match an alarm set earlier.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 234567, intent, 0);
					AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
					if (position == 0) {
						alarmManager.cancel(pendingIntent);
					} else {
						alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), (Integer.parseInt(values[position])), pendingIntent);
					}
					global_prefs.edit().putInt("refreshinterval", Integer.parseInt(values[position])).commit();
					}
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			break;
			}
		// Same refresh setup as ids 32 and 54, plus the app chooser, for ids 33, 34, 35, 51 and
		// 52.
		case 51:
		case 52:
		case 35:
		case 33:
		case 34:
			{
			dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivityChooseApp.class);
					((SettingWidgetActivity) getActivity()).closeonpause = false;
					getActivity().startActivityForResult(intent, 6);
					getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
			});
			
			MySpinner myspinner8= (MySpinner) dialog.findViewById(R.id.refreshSpinner);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.refresh_interval, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner8.setAdapter(adapter);
			String[] values = getResources().getStringArray(R.array.refresh_interval_values);
			int value = global_prefs.getInt("refreshinterval", -1);
			for(int i=0; i<values.length;i++){
				if (Integer.parseInt(values[i])==value) {
					myspinner8.setSelection(i);
				}
			}
			myspinner8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					String[] values = getResources().getStringArray(R.array.refresh_interval_values);
					if(spinnerInit){
					Intent intent = new Intent("com.widgetsoid.update");
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 234567, intent, 0);
					AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
					if (position==0){
						alarmManager.cancel(pendingIntent);
					}
					else {
						alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), (Integer.parseInt(values[position])), pendingIntent);
					}
					global_prefs.edit().putInt("refreshinterval", Integer.parseInt(values[position])).commit();

					}
					else spinnerInit=true;
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			break;
			}
		// Id 29 stores the contact action spinner position on the toggle.
		case 29:
			Spinner spinner5 = (Spinner) dialog.findViewById(R.id.contact_action);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.contact_actions, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner5.setAdapter(adapter);
			spinner5.setSelection(current_toggle.getContact_mode());
			spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(spinnerInit)current_toggle.setContact_mode(position);
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			break;
		default:
			break;
		}
		// Every case that set up controls shows the dialog here; id 61 has already returned.
		dialog.show();
	}

    /**
     * Loads the saved widget from preferences into the fields, checkboxes and spinners, then
     * deserialises bt_<id>_0 up to bt_<id>_<nbtoggles-1> into toggles. Defaults apply to a widget
     * that was never saved. toggles is not cleared first.
     */
    public void restorWidget() {
        int nb_toggles = preferences.getInt("nbtoggles", 0);
        // Defaults for a never-saved widget: five toggles in the first row and an unset label
        // size.
        limit = preferences.getInt("nbfirstrow", 5);
        currentSizeLabel = preferences.getInt("labelsize", -1);

        widget_name = preferences.getString("widgetname", "");

        ((CheckBox) rootView.findViewById(R.id.separationVisible))
                .setChecked(preferences.getBoolean("hassep", true));
        ((CheckBox) rootView.findViewById(R.id.hideIcons)).setChecked(preferences.getBoolean(
                "hideicons", false));
        ((CheckBox) rootView.findViewById(R.id.showLabel)).setChecked(preferences.getBoolean(
                "showlabel", false));
        ((CheckBox) rootView.findViewById(R.id.toggleModifiable)).setChecked(preferences.getBoolean(
                "ismodif", false));
        ((CheckBox) rootView.findViewById(R.id.toggleIconModifiable))
                .setChecked(preferences.getBoolean("modificon", true));
        ((CheckBox) rootView.findViewById(R.id.useRoundCorners)).setChecked(preferences.getBoolean(
                "round_corner", true));
        ((CheckBox) rootView.findViewById(R.id.iconHightlight)).setChecked(preferences.getBoolean(
                "iconhight", false));
        ((CheckBox) rootView.findViewById(R.id.labelonline)).setChecked(preferences.getBoolean(
                "linelabel", false));
        ((CheckBox) rootView.findViewById(R.id.addColorFilter)).setChecked(preferences.getBoolean(
                "color_filter", false));
        ((CheckBox) rootView.findViewById(R.id.defaultState)).setChecked(preferences.getBoolean(
                "defstate", true));
        ((CheckBox) rootView.findViewById(R.id.topNotif)).setChecked(preferences.getBoolean(
                "notifontop", true));
        // isvertical is read only when stored, so a fresh vertical widget keeps the tick that
        // setWidgetId set from its class name.
        if (preferences.contains("isvertical"))
            ((CheckBox) rootView.findViewById(R.id.isvertical)).setChecked(preferences.getBoolean(
                    "isvertical", false));
        ((CheckBox) rootView.findViewById(R.id.tworow)).setChecked(preferences.getBoolean(
                "tworow", false));

        // Default colours for a never-saved widget; the label colour defaults to white.
        color_bottom = preferences.getInt("color_bottomval", Color.parseColor("#33B5E5"));
        color_icon = preferences.getInt("icon_colorval", Color.parseColor("#33B5E5"));
        color_label = preferences.getInt("label_color", Color.WHITE);
        backgroundColor = preferences.getInt("bg_color", Color.parseColor("#33B5E5"));
        color_blur = preferences.getInt("outterblur", Color.parseColor("#33B5E5"));
        path_background = preferences.getString("img_bg", "");

        ((Spinner) rootView.findViewById(R.id.outterblur)).setSelection(preferences.getInt(
                "outterblurmode", 0));
        ((Spinner) rootView.findViewById(R.id.backgroundAlphaSpinner)).setSelection(preferences
                .getInt("alpha", 3));
        ((Spinner) rootView.findViewById(R.id.backgroundImageSpinner)).setSelection(preferences
                .getInt("bg_widget", 0));
        ((Spinner) rootView.findViewById(R.id.color_icone)).setSelection(preferences.getInt(
                "icon_color", 0));
        ((Spinner) rootView.findViewById(R.id.color_bottom)).setSelection(preferences.getInt(
                "indic_color", 7));
        ((Spinner) rootView.findViewById(R.id.type_indicator)).setSelection(preferences.getInt(
                "typeIndicator", 4));
        // A missing key is deserialised from an empty string.
        for (int i = 0; i < nb_toggles; i++) {
            Toggle t = new Toggle();
            t.deserialize(preferences.getString("bt_" + myAppWidgetId + "_" + i, ""));
            toggles.add(t);
        }
        updateOverview();
    }

    /**
     * Binds the editor to a widget or notification id and loads it. In notification mode an id of
     * 0 creates a new database row whose id is used instead. For a widget the provider must still
     * exist, or the activity finishes; its short class name decides orientation, catalogue and
     * preview size.
     */
    public void setWidgetId(int id, boolean notif){
        notif_mode = notif;
        if(notif_mode && id == 0){
            DataBaseHelper d = new DataBaseHelper(getActivity());
            id = (int)d.insertNotification(0,0);
            d.close();
        }
        myAppWidgetId = id;
        if(notif_mode)
            preferences = getActivity().getSharedPreferences("notif_prefs_"+id, Context.MODE_PRIVATE);
        else{
            preferences = getActivity().getSharedPreferences("widget_prefs_"+id, Context.MODE_PRIVATE);
            Context context =getActivity();
            AppWidgetManager mAppWidgetManager = AppWidgetManager
                    .getInstance(context);
            AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager
                    .getAppWidgetInfo(myAppWidgetId);
            // A deleted widget has no provider info; the editor closes with a toast and nothing is
            // loaded.
            if (appWidgetInfo == null || appWidgetInfo.provider == null || appWidgetInfo.provider.getShortClassName() == null) {
                Toast.makeText(getActivity(),R.string.widget_deleted,Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
            String classname = appWidgetInfo.provider
                    .getShortClassName();
            // Size the preview to match the widget provider's layout
            RelativeLayout l = (RelativeLayout)rootView.findViewById(R.id.main);
            // Preview height is 90 dp and the width depends on the provider. Example at density 2:
            // a SwitcherProvider preview is 292 by 180 px, a Medium one 436 px wide and a Small
            // one 144 px wide.
            int height = Math.round(90*getResources().getDisplayMetrics().density);
            // contains is case-sensitive: SwitcherProviderV and SwitcherProviderVMedium match,
            // SwitcherProvider and SwitcherProviderSmall do not.
            if(classname.contains("V")){
                is_vertical = true;
                ((CheckBox) rootView.findViewById(R.id.isvertical)).setChecked(true);
            }
            if(classname.contains("Mixed")){
                is_mixed = true;
                // a mixed widget offers only the mixed catalogue
                adapter = new TogglesAdapter(getActivity(), MyButtons.getButtons(getActivity(), true), true);
                listToggle.setAdapter(adapter);
            }
            if(classname.equals(".widgets.SwitcherProvider") || classname.equals(".widgets.SwitcherProviderV")){
                int width = Math.round(146*getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width,height);
                rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                l.setLayoutParams(rl);
            }
            if(classname.equals(".widgets.SwitcherProviderMedium") ||
                    classname.equals(".widgets.SwitcherProviderVMedium")){
                int width = Math.round(218*getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width,height);
                rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                l.setLayoutParams(rl);
            }
            if(classname.equals(".widgets.SwitcherProviderSmall")){
                int width = Math.round(72*getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width,height);
                rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                l.setLayoutParams(rl);
            }
        }
        // init is false while initUI and restorWidget set the spinners, so those selections only
        // redraw.
        init = false;
        initUI();
        restorWidget();
        // A widget that was never saved gets the default theme profile, appearance only (mode 2).
        if(!preferences.getBoolean("saved", false)){
            String def = global_prefs.getString("defaulttheme","");
            if(!def.equals("")){
                restorPreferences(def,2);
            }
        }
    }

    /**
     * Enters reorder mode: shows the toggles screen, enables dragging and hides the add button
     * until a type 1 sortActions ends the mode.
     */
    public void sortToggles(){
        ((HorizontalPager)rootView.findViewById(R.id.horizontal_pager)).snapToScreen(0);
        current_adapter.setModify(true);
        mMode = ((SherlockFragmentActivity) getActivity()).startActionMode(new sortActions(1));
        current_buttons.setDragEnabled(true);
        rootView.findViewById(R.id.addToggle).setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.reorder_on, Toast.LENGTH_LONG).show();
    }

    /**
     * Sets option visibility for the current mode and wires the spinners whose picks open pickers.
     * It sets adapters and listeners before restorWidget chooses the positions.
     */
    public void initUI() {
        // openPopup shows only in notification mode up to Honeycomb, topNotif only in notification
        // mode from Honeycomb on, and isvertical is hidden in notification mode.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB || !notif_mode)((View)rootView.findViewById(R.id.openPopup).getParent()).setVisibility(View.GONE);
        if(notif_mode)((View)rootView.findViewById(R.id.isvertical).getParent()).setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !notif_mode)((View)rootView.findViewById(R.id.topNotif).getParent()).setVisibility(View.GONE);
        Spinner spinner = (Spinner) rootView.findViewById(R.id.outterblur);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.blur_color, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Position 1 opens a colour picker for color_blur, but only once init is true; every call
        // redraws and then sets init to true.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 1 && init) {
                    ColorPickerDialog p = new ColorPickerDialog(
                            getActivity(), color_blur);
                    p.setAlphaSliderVisible(true);
                    p.setOnColorChangedListener(new OnColorChangedListener() {

                        public void onColorChanged(int color) {
                            color_blur = color;
                            updateOverview();
                        }
                    });
                    p.show();
                }
                updateOverview();
                init = true;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        Spinner spinner1= (Spinner) rootView.findViewById(R.id.notif_icon);
        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.notif_icon, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter);
        // The per-widget notif_icon value is used when present, else the app-wide one, else 0.
        spinner1.setSelection(preferences.getInt("notif_icon",global_prefs.getInt("notif_icon",0)));
        spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // From Jelly Bean, a real pick of position 2 shows a warning toast.
                if(position == 2 && init && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    Toast.makeText(getActivity(), R.string.notopNotif, Toast.LENGTH_LONG).show();
                }
                init = true;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        if(!notif_mode)((View)spinner1.getParent()).setVisibility(View.GONE);
        // init is cleared again after the notification spinner has been set up.
        init = false;

        spinner = (Spinner) rootView
                .findViewById(R.id.backgroundAlphaSpinner);
        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alpha_level, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The alpha and indicator-type spinners only redraw; there is no picker behind them.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                updateOverview();
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinner = (Spinner) rootView.findViewById(R.id.type_indicator);
        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.indicator_type, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                updateOverview();
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        MySpinner myspinner = (MySpinner) rootView
                .findViewById(R.id.backgroundImageSpinner);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.backgroundWidget,
                android.R.layout.simple_spinner_item);
        // Position 3 opens a colour picker for backgroundColor and position 4 picks an image,
        // handled as request 4; both wait for init. Every other position redraws.
        myspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int position, long id) {
                if (position == 3 && init) {
                    ColorPickerDialog p = new ColorPickerDialog(
                            getActivity(), backgroundColor);
                    p.setAlphaSliderVisible(true);
                    p.setOnColorChangedListener(new OnColorChangedListener() {

                        public void onColorChanged(int color) {
                            backgroundColor = color;
                            updateOverview();
                        }
                    });
                    p.show();
                } else if(position == 4 && init ){
                    // Picks from the internal images collection; onActivityResult turns the result
                    // into path_background.
                    Intent it = new Intent(Intent.ACTION_PICK);
                    it.setData(Uri.parse("content://media/internal/images/media"));
                    ((SettingWidgetActivity)getActivity()).closeonpause = false;
                    getActivity().startActivityForResult(it,4);
                    getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                }
                else
                    updateOverview();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myspinner.setAdapter(adapter);

        MySpinner myspinner1 = (MySpinner) rootView.findViewById(R.id.color_bottom);
        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.colorsIndicator, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myspinner1.setAdapter(adapter);
        myspinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 9 is the custom indicator colour; the picker opens only once init is
                // true, and choosing a colour redraws.
                if (position == 9) {
                    if (init) {
                        ColorPickerDialog p = new ColorPickerDialog(
                                getActivity(), color_bottom);
                        p.setAlphaSliderVisible(true);
                        p.setOnColorChangedListener(new OnColorChangedListener() {

                            public void onColorChanged(int color) {
                                color_bottom = color;
                                updateOverview();
                            }
                        });
                        p.show();
                    }
                } else
                    updateOverview();

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        MySpinner myspinner2 = (MySpinner) rootView
                .findViewById(R.id.color_icone);
        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.color_icone, android.R.layout.simple_spinner_item);
        myspinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 2 is the custom icon colour, picked without an alpha slider.
                if (position == 2) {
                    if (init) {
                        ColorPickerDialog p = new ColorPickerDialog(
                                getActivity(), color_icon);
                        p.setAlphaSliderVisible(false);
                        p.setOnColorChangedListener(new OnColorChangedListener() {

                            public void onColorChanged( int color) {
                                color_icon = color;
                                updateOverview();
                            }
                        });
                        p.show();
                    }
                } else
                    updateOverview();

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myspinner2.setAdapter(adapter);

        // Replaces the colorLabel listener set in onCreateView: a tap now opens the label colour
        // picker instead of going through listener.
        rootView.findViewById(R.id.colorLabel).setOnClickListener(
                new OnClickListener() {

                    public void onClick(View arg0) {
                        ColorPickerDialog p = new ColorPickerDialog(
                                getActivity(), color_label);
                        p.setAlphaSliderVisible(true);
                        p.setOnColorChangedListener(new OnColorChangedListener() {

                            public void onColorChanged(int color) {
                                color_label = color;
                                updateOverview();
                            }
                        });
                        p.show();
                    }
                });
    }

    /**
     * Returns the shortcut's EXTRA_SHORTCUT_NAME, or an empty string when it is absent.
     */
    public static String getFriendlyShortcutName(Intent intent) {
        String name = intent
                .getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (name == null)
            name = "";
        if (name == null)
            name = "";
        return name;
    }

    /**
     * Lets the user choose one number and one email of a contact that has several; OK stores the
     * selections in infos1 and infos2 of current_toggle and redraws. The spinners are built in
     * code and found again through the ids addContact and contact_s.
     */
    @SuppressLint("WrongViewCast")
    private void createContactsNumeroList(final String name, Long id,
                                          ArrayList<String> numeros, final ArrayList<String> emails) {
        final CustomizeDialog dialog = new CustomizeDialog(getActivity());
        dialog.setTitle(name);
        dialog.setIcon(R.drawable.contact_1);
        dialog.showButtons();
        dialog.setTextButtons(R.string.button_ok, R.string.button_cancel);

        dialog.setOnClickListenersButtons(new View.OnClickListener() {

            public void onClick(View v) {
                String numero = (String) ((Spinner) dialog
                        .findViewById(R.id.addContact)).getSelectedItem();
                String email = (String) ((Spinner) dialog
                        .findViewById(R.id.contact_s)).getSelectedItem();
                current_toggle.setInfos1(numero);
                current_toggle.setInfos2(email);
                current_adapter.notifyDataSetChanged();
                updateOverview();
                Toast.makeText(
                        getActivity(),
                        getString(R.string.contact_choose,
                                name),
                        Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }, null);

        // Numbers are copied into an array for ArrayAdapter; the emails follow the same way below.
        CharSequence[] c = new String[numeros.size()];
        for (int i = 0; i < numeros.size(); i++)
            c[i] = numeros.get(i);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                getActivity(), android.R.layout.simple_spinner_item, c);
        LinearLayout l = new LinearLayout(getActivity());
        l.setPadding(10, 10, 10, 10);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.LEFT);
        l.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        Spinner sp = new Spinner(getActivity());
        sp.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        sp.setId(R.id.addContact);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);

        TextView t = new TextView(getActivity());
        t.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        t.setTextAppearance(getActivity(), R.style.title);
        t.setText(R.string.default_tel);
        l.addView(t);
        l.addView(sp);

        c = new String[emails.size()];

        for (int i = 0; i < emails.size(); i++)
            c[i] = emails.get(i);
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(
                getActivity(), android.R.layout.simple_spinner_item, c);
        Spinner sp1 = new Spinner(getActivity());
        sp1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        sp1.setId(R.id.contact_s);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp1.setAdapter(adapter1);

        TextView t4 = new TextView(getActivity());
        t4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        t4.setTextAppearance(getActivity(), R.style.title);
        t4.setText(R.string.default_email);
        l.addView(t4);
        l.addView(sp1);
        dialog.addView(l);
        dialog.show();

    }

	/**
	 * Action mode callback: type 0 shows the catalogue filter menu, type 1 is the reorder mode
	 * from sortToggles. Ending either mode brings back the add button.
	 */
	public final class sortActions implements ActionMode.Callback {

		int type = 0;

		public sortActions() {}

		public sortActions(int i) {
			type = i;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			if (type == 0) {
				SubMenu fileMenu = menu.addSubMenu(R.string.sort_by)
						.setIcon(R.drawable.filter);
				fileMenu.getItem().setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				// Item ids 1 to 7 are the filter values passed to setFilter; the menu order
				// differs from the id order, with 7 placed before 5 and 6.
				fileMenu.add(1, 1, 0, R.string.sort_all).setChecked(true);
				fileMenu.add(1, 2, 0, R.string.sort_network);
				fileMenu.add(1, 3, 0, R.string.sort_screen);
				fileMenu.add(1, 4, 0, R.string.sort_sound);
				fileMenu.add(1, 7, 0, R.string.sort_infos);
				fileMenu.add(1, 5, 0, R.string.sort_other);
				fileMenu.add(1, 6, 0, R.string.sort_special);
				// Single-choice group: checking one item unchecks the others.
				fileMenu.setGroupCheckable(1, true, true);
				// Stored so the addToggle handler can open this submenu with
				// performIdentifierAction.
				WidgetSettingsFragment.this.menu = menu;
				WidgetSettingsFragment.this.sortMenuId = fileMenu.getItem().getItemId();
			}
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Called when the user selects a contextual menu item

			item.setChecked(true);
			// The clicked item is checked and its id is sent to the catalogue filter.
			WidgetSettingsFragment.this.setFilter(item.getItemId());
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Called when the user exits the action mode
			if (type == 0) {
				// The offsets are relative to the view's own size, so the toggle bar slides up by 1.2 of
				// its height over 400 ms.
				Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.2f,
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

				// toggleView is hidden only when the slide-out ends, so it stays visible during
				// the animation.
				animation.setDuration(400);

				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {

						WidgetSettingsFragment.this.rootView.findViewById(
								R.id.toggleView).setVisibility(View.GONE);

					}
				});

				WidgetSettingsFragment.this.rootView.findViewById(
						R.id.toggleView).startAnimation(animation);
			} else {
				// Reorder mode off: rows leave modify mode and dragging stops.
				WidgetSettingsFragment.this.current_adapter.setModify(false);
				WidgetSettingsFragment.this.current_buttons.setDragEnabled(false);
			}

			WidgetSettingsFragment.this.rootView.findViewById(
					R.id.addToggle).setVisibility(View.VISIBLE);
		}

	};
		

	/**
	 * Handles every picker launched by this screen through the host activity. For requests 0, 1,
	 * 2, 3 and 7 the toggle was appended before launch, so success fills in the last adapter item
	 * and any other result removes the last toggle. Requests 9, 11 and 12 remove current_toggle on
	 * failure only while its infos1 is empty, so a toggle with data keeps it. Requests 4, 5, 6 and
	 * 8 edit existing settings.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0: // application picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				// info_app carries an ActivityInfo; its label, with commas made spaces, becomes
				// the toggle text, and the package and class names go into infos1 and infos2.
				ActivityInfo r = (ActivityInfo) data.getExtras().get("info_app");
				PackageManager pm = getActivity().getPackageManager();
				String label = r.loadLabel(pm).toString();
				current_toggle = current_adapter.getItem(current_adapter.getCount() - 1);
				current_toggle.setStext(label.replace(",", " "));
				// The icon Uri comes from Globals.getIconShorcut for that package and class.
				Uri icon = Globals.getIconShorcut(getActivity(),r.packageName, r.name);
				current_toggle.setUrl_img(icon.toString());
				current_toggle.setInfos1(r.packageName);
				current_toggle.setInfos2(r.name);
				current_toggle.setWidget_id(myAppWidgetId);
				current_adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), getString(R.string.app_ok, label), 3000).show();
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				// The toggle appended before the launch is the last one, so removing the last
				// index undoes the add.
				toggles.remove(toggles.size() - 1);
				break;
			}
			break;
		// Request 6 edits the toggle open in showSettings; a cancel clears its app.
		case 6: // application picked for the current toggle
			switch (resultCode) {
			case Activity.RESULT_OK:
				ActivityInfo r = (ActivityInfo) data.getExtras().get("info_app");
				PackageManager pm = getActivity().getPackageManager();
				String label = r.loadLabel(pm).toString();
				current_toggle.setInfos1(r.packageName);
				current_toggle.setInfos2(r.name);
				Toast.makeText(getActivity(), getString(R.string.app_ok, label), 3000).show();
				break;
			case Activity.RESULT_CANCELED:
			default:
				current_toggle.setInfos1("");
				current_toggle.setInfos2("");
				break;
			}
			break;
		case 8: // icon image picked from the gallery
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Custom gallery icons need Globals.isDonate to return true; otherwise only the
				// preview is redrawn.
				if (!Globals.isDonate(getActivity(), true)) {
					updateOverview();
					break;
				}
				// The picked content Uri is turned into a file path through the DATA column, and
				// the file is then decoded.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();
				Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
				if (mBitmap != null) {
					try {
						int iconSize = getResources()
								.getDimensionPixelSize(
										android.R.dimen.app_icon_size);
						// Scaled to 80 percent of the system app icon size, truncated to an int.
						// Example: an icon size of 72 px gives 57 px squares.
						Bitmap b = Bitmap.createScaledBitmap(mBitmap,
								(int) (iconSize * 0.8),
								(int) (iconSize * 0.8), true);
						String name;

						File root = Environment.getExternalStorageDirectory();
						name = root.getAbsolutePath() + "/Widgetsoid//images/"
								+ myAppWidgetId + "_1" + ".png";

						// first free file name for this widget
						File file = new File(name);
						// Finds the first free name for this widget. Example: with 12_1.png and
						// 12_2.png present for widget 12, the icon is saved as 12_3.png.
						int i = 2;
						while (file.exists()) {
							name = root.getAbsolutePath() + "/Widgetsoid//images/"
									+ myAppWidgetId + "_" + i
									+ ".png";
							file = new File(name);
							i++;
						}
						FileOutputStream out = new FileOutputStream(name);
						// PNG ignores the quality argument, so the icon is stored lossless.
						b.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();

						current_toggle.setUrl_img(Uri.parse("file://"
								+ file.getPath()).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The decoded original is recycled once the scaled bitmap has been written.
					mBitmap.recycle();
					updateOverview();
				}
				break;

			case Activity.RESULT_CANCELED:
			default:
				// A cancel clears the toggle's image URL.
				if (current_toggle != null)
					current_toggle.setUrl_img("");
				updateOverview();
				break;
			}
			break;
		// Request 4: the picked image's file goes through Globals.decodeFile for this widget, and
		// the result becomes path_background.
		case 4: // background image picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();

				File f = new File(filePath);
				path_background = Globals.decodeFile(f, myAppWidgetId)
						.toString();
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				break;
			}
			break;
		case 5: // icon returned as a bitmap
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Accepted when the result carries is_widgetsoid and Globals.isTheme returns true,
				// or when Globals.isDonate returns true; otherwise only the preview is redrawn.
				if ((data.getExtras().getBoolean("is_widgetsoid", false) && Globals
								.isTheme(getActivity()))
						|| Globals.isDonate(getActivity(), true)) {
					Bitmap mBitmap = (Bitmap) data.getParcelableExtra("icon");
					if (mBitmap != null) {
						try {
							String name;

							File root = Environment.getExternalStorageDirectory();
							// Bitmaps carrying the is_widgetsoid extra get their own file name
							// prefix; both kinds use the same first-free numbering as request 8.
							if (data.getExtras().getBoolean("is_widgetsoid",
									false)) {
								name = root.getAbsolutePath() + "/Widgetsoid//images/"
										+ "widgetsoid_" + myAppWidgetId + "_1"
										+ ".png";
							} else {
								name = root.getAbsolutePath() + "/Widgetsoid//images/"
										+ myAppWidgetId + "_1" + ".png";
							}
							// first free file name for this widget
							File file = new File(name);
							int i = 2;
							while (file.exists()) {
								if (data.getExtras().getBoolean("is_widgetsoid",
										false)) {
									name = root.getAbsolutePath() + "/Widgetsoid//images/"
											+ "widgetsoid_" + myAppWidgetId
											+ "_" + i + ".png";
								} else {
									name = root.getAbsolutePath() + "/Widgetsoid//images/"
											+ myAppWidgetId + "_" + i + ".png";
								}

								file = new File(name);
								i++;
							}
							FileOutputStream out = new FileOutputStream(name);
							mBitmap.compress(Bitmap.CompressFormat.PNG, 90,
									out);
							out.close();

							current_toggle.setUrl_img(Uri.parse(
									"file://" + file.getPath()).toString());

						} catch (Exception e) {
							e.printStackTrace();
						}
						mBitmap.recycle();
						updateOverview();
					}
					break;
				} else {
					updateOverview();
					break;
				}
			case Activity.RESULT_CANCELED:
			default:
				if (current_toggle != null)
					current_toggle.setUrl_img("");
				updateOverview();
				break;
			}
			break;

		// Request 11 returns the shortcut-creating app the user chose; it is started in turn and
		// answers on request 12.
		case 11: // shortcut creator picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				((SettingWidgetActivity) getActivity()).closeonpause = false;
				getActivity().startActivityForResult(data, 12);
				getActivity().overridePendingTransition(R.anim.anim_in,
						R.anim.anim_out);
				break;
			case Activity.RESULT_CANCELED:
			default:
				if (current_toggle.getInfos1().equals(""))
					toggles.remove(current_toggle);
				break;
			}
			break;
		case 12: // shortcut created
			switch (resultCode) {
			case Activity.RESULT_OK:
				Intent intent = (Intent)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				
				// The shortcut intent, with its name added as an extra, is stored as a URI string
				// in infos1, with the quick-contact action rewritten to the plain VIEW action.
				String appUri = intent.toUri(0).replaceAll("com.android.contacts.action.QUICK_CONTACT", "android.intent.action.VIEW");
				current_toggle.setCustom_text(getFriendlyShortcutName(intent));
				current_toggle.setInfos1(appUri);
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				if (current_toggle.getInfos1().equals(""))
					toggles.remove(current_toggle);
				break;
			}
			break;
		case 9: // action picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The returned intent's action is stored in infos1, the field passed to
				// ActivityCustomToggle as key.
				current_toggle.setInfos1(data.getAction());
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				if (current_toggle.getInfos1().equals(""))
					toggles.remove(current_toggle);
				break;
			}
			break;

		case 2: // bookmark picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle extras = data.getExtras();
				String label = (String) extras.get("book_title");
				String url = (String) extras.get("book_url");
				String url_icon = (String) extras.get("book_icon");
				if (url_icon == null)
					url_icon = "";
				// The bookmark fills in the toggle appended before the launch; a missing icon
				// becomes an empty URL.
				current_toggle = current_adapter
						.getItem(current_adapter.getCount() - 1);
				current_toggle.setStext(label.replace(",", " "));
				current_toggle.setUrl_img(url_icon);
				current_toggle.setWidget_id(myAppWidgetId);
				current_toggle.setInfos1(url);
				current_adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), getString(R.string.book_ok, label),
						Toast.LENGTH_LONG).show();
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				toggles.remove(toggles.size() - 1);
				break;
			}
			break;
		case 3: // task picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The chosen task name, taken from the returned data string, is both the toggle
				// text and infos1.
				String task_name = data.getDataString();
				current_toggle = current_adapter
						.getItem(current_adapter.getCount() - 1);
				current_toggle.setStext(task_name);
				current_toggle.setInfos1(task_name);
				current_toggle.setWidget_id(myAppWidgetId);
				current_adapter.notifyDataSetChanged();
				updateOverview();
				Toast.makeText(getActivity(), getString(R.string.contact_choose, task_name),
						Toast.LENGTH_LONG).show();
				break;
			case Activity.RESULT_CANCELED:
			default:
				toggles.remove(toggles.size() - 1);
				break;
			}
			break;
		case 1: // contact picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				Uri contactData = data.getData();
				ArrayList<String> numeros = new ArrayList<String>();
				ArrayList<String> email = new ArrayList<String>();
				// The contact's display name and id are read first; numbers are queried only when
				// HAS_PHONE_NUMBER is above 0, emails always.
				Cursor c = getActivity().getContentResolver().query(contactData, null, null, null,
						null);
				String name = "";
				Long id = Long.parseLong("0");
				if (c.moveToFirst()) {
					name = c.getString(c.getColumnIndexOrThrow(
							ContactsContract.Contacts.DISPLAY_NAME));
					id = c.getLong(c.getColumnIndexOrThrow(
							ContactsContract.Contacts._ID));

					// Récupération des numéros
					if (Integer
							.parseInt(c.getString(c
									.getColumnIndex(
											ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = getActivity().getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?",
								new String[] { id + "" }, 
										null);
						while (pCur.moveToNext()) {
							numeros.add(pCur.getString(pCur
									.getColumnIndex(
											ContactsContract.CommonDataKinds.Phone.NUMBER)));
						}
						pCur.close();
					}

					// Récupération des emails
					Cursor pCur = getActivity().getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
							+ " = ?",
							new String[] { id + "" }, 
									null);
					while (pCur.moveToNext()) {
						email.add(pCur.getString(pCur
								.getColumnIndex(
										ContactsContract.CommonDataKinds.Email.DATA)));
					}
					pCur.close();
				}
				c.close();
				// Globals.loadContactPhoto may return null, in which case the image URL is left
				// unchanged.
				Uri uri = Globals.loadContactPhoto(getActivity(), id, 0, 0);
				current_toggle = current_adapter
						.getItem(current_adapter.getCount() - 1);
				if (uri != null)
					current_toggle.setUrl_img(uri.toString());
				current_toggle.setContact_id(id);
				current_toggle.setStext(name.replace(",", " "));
				// One number and one email, or only one of either, are stored at once; none gives
				// a toast and leaves infos1 and infos2 as they were; any other mix opens
				// createContactsNumeroList. Example: two numbers and no email open the chooser.
				if (numeros.size() == 0 && email.size() == 0)
					Toast.makeText(getActivity(), getString(R.string.no_numemail, name),
							Toast.LENGTH_LONG).show();
				else if (numeros.size() == 1 && email.size() == 1) {// On choisi
					// par
					// défaut
					current_toggle.setInfos1(numeros.get(0));
					current_toggle.setInfos2(email.get(0));
					Toast.makeText(getActivity(), getString(R.string.contact_choose, name),
							Toast.LENGTH_LONG).show();
				} else if (numeros.size() == 0 && email.size() == 1) {
					current_toggle.setInfos2(email.get(0));
					Toast.makeText(getActivity(), getString(R.string.contact_choose, name),
							Toast.LENGTH_LONG).show();
				} else if (numeros.size() == 1 && email.size() == 0) {
					current_toggle.setInfos1(numeros.get(0));
					Toast.makeText(getActivity(), getString(R.string.contact_choose, name),
							Toast.LENGTH_LONG).show();
				} else {
					// On demande à choisir
					createContactsNumeroList(name.replace(",", " "), id,
							numeros, email);
					// Leaves before the refresh below; the chooser's OK handler refreshes instead.
					break;
				}
				current_adapter.notifyDataSetChanged();
				updateOverview();
				break;

			case Activity.RESULT_CANCELED:
			default:
				toggles.remove(toggles.size() - 1);
				break;
			}
			break;
		case 7: // sound picked
			switch (resultCode) {
			case Activity.RESULT_OK:

				// Only the path part of the returned Uri is stored.
				String path = data.getData().getPath();
				current_toggle = current_adapter
						.getItem(current_adapter.getCount() - 1);
				current_toggle.setInfos1(path);
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				toggles.remove(toggles.size() - 1);
				break;
			}
			break;
		default:
			break;
		}
	}
}

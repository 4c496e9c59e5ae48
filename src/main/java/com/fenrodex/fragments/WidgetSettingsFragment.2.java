package com.fenrodex.fragments;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.fenrodex.ActivityChooseApp;
import com.fenrodex.ActivityChooseBookmark;
import com.fenrodex.ActivityCustomToggle;
import com.fenrodex.R;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.helpers.ActionItem;
import com.fenrodex.helpers.Choose_app_row_bean;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.HorizontalPager;
import com.fenrodex.helpers.QuickAction;
import com.fenrodex.helpers.TaskerIntent;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings screen for one widget. It shows a catalog of toggles (listToggle), the widget's current
 * toggles in a drag-sortable list, and a HorizontalPager. The pager pages are 0 toggles, 1 theme,
 * 2 advanced and 3 profiles. The host must be a SettingWidgetActivity, which is also used as a
 * SherlockFragmentActivity, because both casts are made unchecked.
 */
public class WidgetSettingsFragment extends SherlockFragment {

    SharedPreferences global_prefs;
    TogglesAdapter adapter, current_adapter;
    Menu menu;
    ListView listToggle;
    View	rootView;
    int id;
    DragSortListView current_buttons;
    ArrayList<Toggle> toggles = new ArrayList<Toggle>();
    Toggle current_toggle;
    ActionMode mMode;
    private String widget_name = "";
    private boolean is_vertical = false;
    int myAppWidgetId;

    /**
     * Swipe or fling removal deletes by item, looked up from its current position in the adapter.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            current_adapter.remove((Toggle) current_adapter.getItem(which));
        }
    };

    // constant drag-scroll speed
    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        // Drag-scroll speed is fixed at 0.5 whatever the drag position w and time t.
        @Override
        public float getSpeed(float w, long t) {
            return 0.5f;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.configureswitcherlayout, container, false);
        Log.e("mode","VIEW");
        createProfilList();
        /*******************
         * Toggles list
         ******************/
        listToggle = ((ListView) rootView.findViewById(R.id.togglelist));
        listToggle.setAdapter(adapter);

        current_buttons = (DragSortListView) rootView.findViewById(R.id.current_buttons);

        current_buttons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                QuickAction q = new QuickAction(getActivity(), 1);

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
                // The order of these calls sets the menu order: label, reorder, icon, settings
                // (optional), delete. The ids 1 to 5 given above are what the switch below matches
                // on.
                q.addActionItem(label);
                q.addActionItem(order);
                q.addActionItem(icon);
                // The settings action is offered only when getLayoutSettings does not return -1
                // for this toggle's id.
                if (getLayoutSettings(toggles.get(arg2).getId()) != -1)
                    q.addActionItem(params);
                q.addActionItem(supprimer);
                q.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    public void onItemClick(QuickAction source, int pos,
                                            int actionId) {
                        switch (actionId) {
                            case 1:
                                current_toggle = toggles.get(arg2);
                                showSettings(toggles.get(arg2).getId());
                                break;
                            case 2:
                                // The position was captured when the row was tapped. The bounds
                                // check skips removal if the list has since shrunk below it. The
                                // adapter refresh and overview update run either way.
                                if (toggles.size() > arg2)
                                    toggles.remove(arg2);
                                current_adapter.notifyDataSetChanged();
                                updateOverview();
                                break;
                            case 3:
                                current_toggle = toggles.get(arg2);
                                showPopupIcons();
                                break;
                            case 4:
                                current_toggle = toggles.get(arg2);
                                showPopupLabel(1);
                                break;
                            case 5:
                                sortToggles();
                                break;

                        }
                    }

                });
                q.show(arg1);
            }
        });

        current_buttons.setAdapter(current_adapter);

        current_buttons.setDropListener(onDrop);
        current_buttons.setRemoveListener(onRemove);
        current_buttons.setDragScrollProfile(ssProfile);
        /**** events listener */

        rootView.findViewById(R.id.sizeLabel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLabelSize(0);
                    }
                });
        ((CheckBox)rootView.findViewById(R.id.topNotif)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On versions below Jelly Bean, turning this on also sends the user to
                // accessibility settings. On newer versions it only stores the preference.
                if(((CheckBox)v).isChecked() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    Toast.makeText(getActivity(),R.string.enableservice,Toast.LENGTH_LONG).show();
                    Intent i = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    startActivity(i);
                }
                // Stored whether the box was checked or cleared. commit() writes synchronously.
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
        // The name field and its parent row both open the same label popup, with mode 0.
        rootView.findViewById(R.id.widget_name).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showPopupLabel(0);
                    }
                });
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
        // Each option is wired on both the widget and its parent row, so a tap anywhere in the row
        // reaches the same listener.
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
        rootView.findViewById(R.id.toggles_menu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        razMenu();
                        ((HorizontalPager) rootView.findViewById(R.id.horizontal_pager)).snapToScreen(0);
                        Bitmap b = ((BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.autre_2)).getBitmap();
                        // Bitmaps from resources are immutable and shared through the drawable
                        // cache. A mutable ARGB_8888 copy is made so the blur does not work on the
                        // shared resource bitmap.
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
                        // The profile list is rebuilt each time page 3 is opened, so files added
                        // or deleted since the last visit show up.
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
                        saveSettings();
                    }
                });
        rootView.findViewById(R.id.saveprofil).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showPopupLabel(-1);
                    }
                });
        // Choosing a catalog entry: entries that need outside input launch a picker through the
        // activity, with request codes 11, 0, 9, 7, 1, 2 and 3. Because
        // getActivity().startActivityForResult is used, results go to the activity's
        // onActivityResult, not to this fragment. Every other entry is added at once.
        listToggle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Clone the catalog entry so the toggle added to the widget is a separate object
                // from the catalog's own item.
                current_toggle = adapter.getItem(arg2).clone();
                if (current_toggle.getId() == 53)
                    current_toggle.setIs_celcius(!is_vertical);
                if (current_toggle.getId() == 66) {
                    final Intent pickIntent = new Intent(
                            Intent.ACTION_PICK_ACTIVITY);
                    pickIntent
                            .putExtra(Intent.EXTRA_INTENT, new Intent(
                                    Intent.ACTION_CREATE_SHORTCUT));
                    pickIntent.putExtra(Intent.EXTRA_TITLE,
                            getText(R.string.app_name));
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    // The toggle is appended before the picker opens, so it is already in the list
                    // when the result comes back.
                    toggles.add(current_toggle);
                    current_adapter.notifyDataSetChanged();
                    getActivity().startActivityForResult(pickIntent, 11);
                    getActivity().overridePendingTransition(R.anim.anim_in,
                            R.anim.anim_out);
                } else if (current_toggle.getId() == 28) {
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    // Admin access is requested before the toggle is added. No picker is launched
                    // for this entry.
                    Globals.setAdminAccess(getActivity(), true);
                    toggles.add(current_toggle);
                    current_adapter.notifyDataSetChanged();
                    updateOverview();
                } else if (current_toggle.getId() == 23) {
                    Intent intent = new Intent(getActivity(),
                            ActivityChooseApp.class);
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    toggles.add(current_toggle);
                    getActivity().startActivityForResult(intent,
                            0);
                    getActivity().overridePendingTransition(R.anim.anim_in,
                            R.anim.anim_out);
                }else if (current_toggle.getId() == 61) {
                    // Only when isDonate passes is anything added; otherwise nothing changes. The
                    // widget id goes along as the "id" extra.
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
                    // The toggle is appended before this try, so it stays in the list even when no
                    // activity handles the intent and only the toast is shown.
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
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/contact");
                    toggles.add(current_toggle);
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    // As with the file picker, the toggle is already appended when
                    // ActivityNotFoundException falls through to the toast.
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
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("id", myAppWidgetId);
                    toggles.add(current_toggle);
                    intent.setClass(getActivity(),
                            ActivityChooseBookmark.class);
                    ((SettingWidgetActivity) getActivity()).closeonpause = false;
                    getActivity().startActivityForResult(intent,
                            2);
                    getActivity().overridePendingTransition(R.anim.anim_in,
                            R.anim.anim_out);

                } else if (current_toggle.getId() == 47) {
                    // If building or starting the Tasker intent throws, the toggle may already
                    // have been appended.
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
                    // A separator is added only when a toggle already exists, so n toggles from
                    // this branch get n - 1 separators. For example, adding the third toggle adds
                    // the second separator.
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

        rootView.findViewById(R.id.addToggle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The view starts shifted left by 1.2 times its own width and slides to
                        // its normal place over 300 ms. For example, a 500 px wide view starts 600
                        // px to the left.
                        TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, -1.2f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        animation.setDuration(300);
                        rootView.findViewById(R.id.toggleView).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.toggleView)
                                .startAnimation(animation);

                        mMode = ((SherlockFragmentActivity) getActivity())
                                .startActionMode(new sortActions());
                        // The flag is read before it is written, so performIdentifierAction runs
                        // only on the first tap ever. After that "menu_init" stays true.
                        if (!Globals.getMainPreferences(getActivity()).getBoolean(
                                "menu_init", false))
                            menu.performIdentifierAction(id, 0);

                        Globals.getMainPreferences(getActivity()).edit()
                                .putBoolean("menu_init", true).commit();
                    }
                });

        // profil list
        ListView mProfilsList = (ListView) rootView.findViewById(R.id.profil_list);
        mProfilsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView arg0, View arg1, int arg2,
                                    long arg3) {
                QuickAction quick = new QuickAction(getActivity(), 1);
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

                        // The profile name is read from the list's current adapter when the action
                        // is chosen, not when the row was tapped.
                        String name = ((Choose_app_row_bean) mProfilsList.getAdapter().getItem(arg2)).getName();
                        switch (actionId) {
                            case 1:
                                restorPreferences(name, 0);
                                break;

                            case 2:
                                // java.io.File folds the doubled slashes into one. For example,
                                // name "home" gives <external
                                // storage>/Widgetsoid/profils/home_switcher.xml. The list is
                                // rebuilt only when that file existed.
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
                                savePreferences(name, true);
                                break;
                            case 4:

                                // Modes 1 and 2 of restorPreferences, and the default-theme
                                // action, are offered to everyone but run only when isDonate
                                // passes.
                                if (Globals.isDonate(getActivity(), true))
                                    restorPreferences(name, 1);
                                break;
                            case 5:

                                if (Globals.isDonate(getActivity(), true))
                                    restorPreferences(name, 2);
                                break;
                            case 6:
                                if (Globals.isDonate(getActivity(), true)) {
                                    // Acts as a toggle. Choosing the profile that is already the
                                    // default clears "defaulttheme" to "", and any other profile
                                    // becomes the default. The list is then rebuilt.
                                    if (name.equals(global_prefs.getString("defaulttheme", "")))
                                        global_prefs.edit().putString("defaulttheme", "").commit();
                                    else
                                        global_prefs.edit().putString("defaulttheme", name).commit();

                                    createProfilList();
                                }
                                break;
                            case 7:
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                // Here the profile name is used as the file name as is, with no
                                // "_switcher.xml" suffix. Name "home" gives <external
                                // storage>/Widgetsoid/profils/home.
                                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Widgetsoid//profils/" + name)));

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
                quick.show(arg1);

            }
        });

        HorizontalPager mandroid_pager = (HorizontalPager) rootView.findViewById(R.id.horizontal_pager);
        mandroid_pager.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {

            // Any page switch invalidates the options menu so it is rebuilt for the new page.
            public void onScreenSwitched(final int screen) {
                if (screen == 0)
                    getSherlockActivity().invalidateOptionsMenu();
                else
                    getSherlockActivity().invalidateOptionsMenu();
            }
        });
        return rootView;

    }

}

package com.fenrodex.fragments;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.fenrodex.R;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.helpers.ColorPickerDialog;
import com.fenrodex.helpers.ColorPickerDialog.OnColorChangedListener;
import com.fenrodex.helpers.CustomizeDialog;
import com.fenrodex.helpers.DataBaseHelper;
import com.fenrodex.helpers.HorizontalPager;
import com.fenrodex.helpers.MySpinner;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;
import com.mobeta.android.dslv.DragSortListView;
import java.util.ArrayList;

/**
 * Edits the look and toggle list of one home-screen widget, or of one notification when notif_mode
 * is set. Settings are read from a SharedPreferences file named after that id. rootView and
 * global_prefs must be assigned before setWidgetId runs, since it reads both.
 */
public class WidgetSettingsFragment extends SherlockFragment {

    View rootView;

    /**
     * Per-item file, "widget_prefs_<id>" or "notif_prefs_<id>", chosen in setWidgetId.
     */
    SharedPreferences preferences;

    /**
     * Read here only for the "defaulttheme" name and as the fallback for "notif_icon".
     */
    SharedPreferences global_prefs;

    TogglesAdapter adapter;

    TogglesAdapter current_adapter;

    public int color_icon ;

    public int color_blur ;

    public int color_bottom;

    ActionMode mMode ;

    /**
     * Shared by every spinner listener below. While false, selecting a colour or image entry does
     * not open a picker. This keeps restored selections from popping dialogs. The first blur or
     * notif-icon callback sets it true for all spinners.
     */
    boolean init = false;

    int id ;

    int myAppWidgetId ;

    int backgroundColor = Color.parseColor("#33B5E5");

    ArrayList<Toggle> toggles = new ArrayList<Toggle>();

    int color_label = Color.parseColor("#33B5E5");

    DragSortListView current_buttons;

    Toggle current_toggle;

    boolean notif_mode = false;

    private String path_background = "";

    private String widget_name = "";

    private int limit = 5 ;

    private int currentSizeLabel = -1;

    private boolean is_vertical = false;

    private boolean is_mixed = false;

    /**
     * Copies stored values into the checkboxes, spinners and colour fields, then appends the saved
     * toggles to the toggles list. Defaults apply for missing keys: 5 for the first-row limit, -1
     * for the label size, white for label text and #33B5E5 for the other colours.
     */
    public void restorWidget() {
        int nb_toggles = preferences.getInt("nbtoggles", 0);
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
        // Only overwrite when a value was saved. setWidgetId has already ticked this box from the
        // provider class name, and a missing key must not clear that.
        if (preferences.contains("isvertical"))
            ((CheckBox) rootView.findViewById(R.id.isvertical)).setChecked(preferences.getBoolean(
                    "isvertical", false));
        ((CheckBox) rootView.findViewById(R.id.tworow)).setChecked(preferences.getBoolean(
                "tworow", false));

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
        // Toggle keys are "bt_<id>_<index>", e.g. id 42 with nbtoggles 3 reads bt_42_0, bt_42_1
        // and bt_42_2. A missing key deserializes the empty string.
        for (int i = 0; i < nb_toggles; i++) {
            Toggle t = new Toggle();
            t.deserialize(preferences.getString("bt_" + myAppWidgetId + "_" + i, ""));
            toggles.add(t);
        }
        updateOverview();
    }

    /**
     * Binds the fragment to an id and builds the UI for it. In notification mode an id of 0 means
     * "new": a row is inserted and its id is used from then on.
     */
    public void setWidgetId(int id, boolean b){
        notif_mode = b;
        if(notif_mode && id == 0){
            DataBaseHelper d = new DataBaseHelper(getActivity());
            // The database id is narrowed from long to int here and becomes part of the
            // preferences file name.
            id = (int)d.insertNotification(0,0);
            d.close();
        }
        myAppWidgetId = id;
        if(notif_mode)
            preferences = getActivity().getSharedPreferences("notif_prefs_"+id, 0);
        else{
            preferences = getActivity().getSharedPreferences("widget_prefs_"+id, 0);
            Context context =getActivity();
            AppWidgetManager mAppWidgetManager = AppWidgetManager
                    .getInstance(context);
            AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager
                    .getAppWidgetInfo(myAppWidgetId);
            // The widget is no longer known to AppWidgetManager, so the screen closes. The early
            // return skips initUI and restorWidget entirely.
            if (appWidgetInfo == null || appWidgetInfo.provider == null || appWidgetInfo.provider.getShortClassName() == null) {
                Toast.makeText(getActivity(),R.string.widget_deleted,Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
            String classname = appWidgetInfo.provider
                    .getShortClassName();
            // Size the preview to match the widget provider's layout
            RelativeLayout l = (RelativeLayout)rootView.findViewById(R.id.main);
            // Preview height is 90dp for every size. At density 2.0 it is 180px, and the widths
            // below become 292, 436 and 144px.
            int height = Math.round(90*getResources().getDisplayMetrics().density);
            // Any short class name holding a capital V, e.g. ".widgets.SwitcherProviderVMedium",
            // marks the widget vertical.
            if(classname.contains("V")){
                is_vertical = true;
                ((CheckBox) rootView.findViewById(R.id.isvertical)).setChecked(true);
            }
            if(classname.contains("Mixed")){
                is_mixed = true;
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
        // Order matters. initUI installs adapters and listeners with init false, and restorWidget
        // then sets selections on them. The default theme is applied last so it overrides restored
        // values.
        init = false;
        initUI();
        restorWidget();
        // A default theme is applied only to an item that was never saved, and only when one is
        // configured.
        if(!preferences.getBoolean("saved", false)){
            String def = global_prefs.getString("defaulttheme","");
            if(!def.equals("")){
                restorPreferences(def,2);
            }
        }
    }

    /**
     * Switches the toggle list into reorder mode. It shows the first pager screen, enables modify
     * and drag, and hides the add button until the action mode ends.
     */
    public void sortToggles(){
        ((HorizontalPager)rootView.findViewById(R.id.horizontal_pager)).snapToScreen(0);
        current_adapter.setModify(true);
        mMode = ((SherlockFragmentActivity) getActivity()).startActionMode(new sortActions(1));
        current_buttons.setCanDrag(true);
        rootView.findViewById(R.id.addToggle).setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.reorder_on, Toast.LENGTH_LONG).show();
    }

    /**
     * Wires every spinner and colour control. Visibility rules: the popup row shows only in
     * notification mode on SDK 11 or lower. The top-notification row shows only in notification
     * mode on SDK 11 or higher. The vertical option and the notif-icon spinner are hidden where
     * they do not apply.
     */
    public void initUI() {
        if(Build.VERSION.SDK_INT > 11 || !notif_mode)((View)rootView.findViewById(R.id.openPopup).getParent()).setVisibility(View.GONE);
        if(notif_mode)((View)rootView.findViewById(R.id.isvertical).getParent()).setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT < 11 || !notif_mode)((View)rootView.findViewById(R.id.topNotif).getParent()).setVisibility(View.GONE);
        Spinner spinner = (Spinner) rootView.findViewById(R.id.outterblur);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.blur_color, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Entry 1 is the custom blur colour. The picker offers alpha.
                if (arg2 == 1 && init) {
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
        // The per-notification value wins, then the global one, then entry 0.
        spinner1.setSelection(preferences.getInt("notif_icon",global_prefs.getInt("notif_icon",0)));
        spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Entry 2 triggers a warning toast on SDK 16 and up.
                if(arg2 == 2 && init && Build.VERSION.SDK_INT >= 16){
                    Toast.makeText(getActivity(), R.string.notopNotif, Toast.LENGTH_LONG).show();
                }
                init = true;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        if(!notif_mode)((View)spinner1.getParent()).setVisibility(View.GONE);
        // The notif-icon setup may have set init, so it is reset before the remaining spinners are
        // wired.
        init = false;

        spinner = (Spinner) rootView
                .findViewById(R.id.backgroundAlphaSpinner);
        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alpha_level, android.R.layout.simple_spinner_item);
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

        int id_array = R.array.backgroundWidget;
        MySpinner myspinner = (MySpinner) rootView
                .findViewById(R.id.backgroundImageSpinner);
        adapter = ArrayAdapter.createFromResource(getActivity(), id_array,
                android.R.layout.simple_spinner_item);
        myspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       final int arg2, long arg3) {
                // Entry 3 picks a custom background colour with alpha. Entry 4 launches the system
                // image picker.
                if (arg2 == 3 && init) {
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
                } else if(arg2 == 4 && init ){
                    Intent it = new Intent(Intent.ACTION_PICK);
                    it.setData(Uri.parse("content://media/internal/images/media"));
                    ((SettingWidgetActivity)getActivity()).closeonpause = false;
                    // The result reaches the activity's onActivityResult with request code 4, not
                    // this fragment.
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

            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Entry 9 is the custom indicator colour. It opens a picker only after init and
                // does not refresh the preview by itself.
                if (arg2 == 9) {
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

            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Entry 2 is the custom icon colour. This picker shows no alpha slider.
                if (arg2 == 2) {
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

        // A direct click, so it opens the picker without checking init.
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
     * Returns the shortcut's EXTRA_SHORTCUT_NAME, or "" when absent, so callers never get null.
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
     * Shows a dialog with one spinner of phone numbers and one of e-mails for a chosen contact. OK
     * stores the picked number in infos1 and the picked e-mail in infos2 of current_toggle.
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
                // Found by the ids assigned to the spinners built below. An empty list leaves
                // getSelectedItem returning null, which is stored as is.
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
                        4000).show();
                dialog.dismiss();
            }
        }, null);

        CharSequence[] c = new String[numeros.size()];
        for (int i = 0; i < numeros.size(); i++)
            c[i] = (String) numeros.get(i);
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

}

package com.fenrodex.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenrodex.R;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.helpers.CustomizeDialog;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.HorizontalPager;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WidgetSettingsFragment extends SherlockFragment {

	View rootView;

	boolean init = false;

	int backgroundColor = Color.parseColor("#33B5E5");

	Toggle current_toggle;

	TogglesAdapter current_adapter;

	ArrayList<Toggle> toggles = new ArrayList<Toggle>();

	
	public int color_bottom;
	public int color_blur;
	public int color_icon;

	int color_label = Color.parseColor("#33B5E5");

	int id;
	private String path_background = "";

	private String widget_name = "";

	/**
	 * Number of toggles on the first row, always above zero once set through the dialog.
	 */
	private int limit = 5;

	/**
	 * -1 means no size was chosen yet.
	 */
	private int currentSizeLabel = -1;

	/**
	 * Type 0 edits the label size, where -1 means unset and shows 12. Any other type edits the
	 * current toggle's data_mode, where 0 shows 50.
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
					.setText((current_toggle.getData_mode() == 0 ? 50
							: current_toggle.getData_mode()) + "");
		}
		dialog.findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int size;
						// Commas become spaces, so "1,000" turns into "1 000", fails parseInt, and
						// the dialog stays open after the toast.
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
							currentSizeLabel = size;
						} else {
							current_toggle.setData_mode(size);
						}
						updateOverview();
						dialog.dismiss();
					}
				});

		// Cancelling discards whatever was typed; nothing is saved.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});

		dialog.show();
	}

	/**
	 * Puts all four menu icons back to their unselected images. Each menu layout must have an
	 * ImageView as its first child.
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

	/**
	 * Index of the page the horizontal pager shows.
	 */
	public int getCurrentScreen() {
		return ((HorizontalPager) rootView.findViewById(R.id.horizontal_pager))
				.getCurrentScreen();
	}

	/**
	 * Type -1 passes the text to savePreferences with an empty field and the label title, type 0
	 * renames the widget, and any other type sets the current toggle's custom text.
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
						// Commas never reach the stored text; they are turned into spaces.
						String s = ((EditText) dialog
								.findViewById(R.id.label_notification))
								.getText().toString().replace(",", " ");
						if (type == -1) {
							savePreferences(s, false);
						} else {
							if (type == 0) {
								// The widget name alone does not redraw the overview, unlike the
								// toggle text.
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
	 * Sets how many toggles go on the first row.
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
						// Only integers above zero are accepted. Zero, negatives or non-numbers
						// leave the dialog open without a message.
						try {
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

	private void showCityName() {
		final CustomizeDialog dialog = new CustomizeDialog(getActivity());
		dialog.setLayout(R.layout.notif_label);
		dialog.setTitle(getString(R.string.city_name));
		dialog.findViewById(R.id.text_notif).setVisibility(View.GONE);
		dialog.setIcon(R.drawable.ic_launcher);
		((EditText) dialog.findViewById(R.id.label_notification))
				.setHint(R.string.city_hint);
		// Shows the text already stored under the toggle's key, if it has one.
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
						// A toggle gets its preference key only once, the first free "mycity_N"
						// counting from 1. With mycity_1 and mycity_2 taken, it gets mycity_3, and
						// later edits overwrite that same key.
						if (current_toggle.getInfos2() == null) {
							SharedPreferences p = Globals
									.getMainPreferences(getActivity());
							// first free city key
							int i = 1;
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
						// Refreshes the toggle's value now that its city has changed.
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
						// The format is stored as typed, with no check that it is valid.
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
	 * Reloads a saved profile from external storage on a worker thread and applies it on the UI
	 * thread. Mode 0 applies both the appearance attributes and the buttons, mode 2 only the
	 * attributes, mode 1 only the buttons.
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
			Thread t = new Thread() {

				@Override
				public void run() {

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// Entity references stay in the tree as reference nodes instead of being
					// replaced by their text.
					dbf.setExpandEntityReferences(false);
					Element elt = null;
					try {
						// The folder part holds a doubled slash, "/Widgetsoid//profils/", and a
						// profile named "home" is read from "home_switcher.xml".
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
						dialog.dismiss();
						e.printStackTrace();
					}
					// Stays null when the file is absent or does not parse, which the UI thread
					// reports as "Wrong profil or too old".
					final Element rootElement = elt;

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (rootElement == null) {
								Toast.makeText(getActivity(),
										"Wrong profil or too old",
										Toast.LENGTH_LONG).show();
							} else {
								try {

									NamedNodeMap attributs = rootElement
											.getAttributes();
									init = false;
									// Every attribute read here is mandatory: a missing one makes
									// getNamedItem return null, and the exception lands in the
									// catch below. Values set before that point stay applied.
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

									if (mode == 0 || mode == 1) {

										NodeList buttons = rootElement.getElementsByTagName("button");
										// The existing buttons are dropped before the profile's
										// are read, so a failure partway leaves only the buttons
										// read so far.
										toggles.clear();
										
										for (int i = 0; i < buttons.getLength(); i++) {
                                        	
											Node button = buttons.item(i);
											Toggle t = new Toggle();
											t.deserialize(button.getAttributes()
													.getNamedItem("content").getNodeValue());
											t.setInternal_img("");
											t.setUrl_img(t
													.getUrl_img()
													.replaceFirst(
															".*/Widgetsoid/",
															"file://"
																	+ Environment
																			.getExternalStorageDirectory()
															+ "/Widgetsoid/"));
											// Toggle 61 is kept only above Honeycomb and when
											// Globals.isDonate returns true; otherwise it is
											// dropped from the restored list.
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

											// Toggle 28 also turns off closeonpause on the
											// activity and switches admin access on, even if the
											// profile holds it more than once.
											if (t.getId() == 28) {
												((SettingWidgetActivity) getActivity()).closeonpause = false;
												Globals.setAdminAccess(
														getActivity(), true);
											}
											
										}
                                        
									}

									// The toggle list was rebuilt in place, so the adapter has to
									// be told before the overview is redrawn.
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
	 * Moves the horizontal pager to the given page.
	 */
	public void setScreen(int screen) {
		((HorizontalPager) rootView.findViewById(R.id.horizontal_pager))
				.snapToScreen(screen);
	}
}

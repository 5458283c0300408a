/*
 * Draws the app's main menu straight onto the painter view's canvas as two columns of labelled
 * boxes, maps touches back onto those same boxes, and opens Android dialogs for a new canvas,
 * settings, help, ad removal and a list of recommended apps. enterMenu saves the painter's mode
 * and switches it to 4. On release, handleTouch either runs the item under the finger or, for a
 * tap outside every box, restores the saved mode. drawMenu and handleTouch must agree on layout,
 * so both walk the label array with the same substitutions and the same rawScale geometry. Sizes
 * come from scale and rawScale, which onSizeChanged sets, so it must run before any drawing or
 * dialog. Most dialog exits redraw the painter view and hide the navigation bar again.
 */
package com.garnobex.painter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnobex.painter.ads.AdManager;
import com.garnobex.painter.ads.MoreGamesConfig;

import java.io.InputStream;

public class MainMenu {
	/**
	 * The position of each label is its menu item id, which handleTouch dispatches on. The null at
	 * 6 ends the first column. Entry 13 ("More Apps") is never drawn in its own slot, because the
	 * loops stop before it; it only appears when substituted into slot 5 or 11.
	 */
	public static final String[] menuLabelsEn = new String[] { 
		"New Image", "Open Image", "Save Image", "Settings", "Help", "Disable Ads", null, 
		"Full Screen View", "Open Palette", "Save Palette", "Share App", "Rate App", "Exit", "More Apps" };
	
	/**
	 * Must stay parallel to menuLabelsEn, with the null at the same position. drawMenu looks up
	 * the label for the current language, while handleTouch tests only the English array for null,
	 * so a mismatch would make the two disagree.
	 */
	public static final String[] menuLabelsRu = new String[] { 
		"Новый рисунок", "Открыть", "Сохранить", "Настройки", "Справка", "Отключить рекламу", null, 
		"Просмотр рисунка", "Открыть палитру", "Сохранить палитру", "Поделиться", "Оценить", "Выход", "Ещё приложения" };
	
	/**
	 * Each row is indexed by the byte passed to setOptionLabel or setToggleLabel: 0 language, 1
	 * path interpolation, 2 preview dithering, 3 memory mode, 4 bitmap smoothing (three states), 5
	 * navigation bar. Row 0 lists Russian at 0 and English at 1.
	 */
	public static final String[][] optionLabelsEn = new String[][] { 
		{ "Русский", "English" }, { "Linear", "Bezier curve" }, 
		{ "Disabled", "Enabled" }, { "No", "Yes" }, { "Disabled", "Sometimes", "Enabled" }, { "No", "Yes" } };
	
	/**
	 * Russian rows in the same order and length as optionLabelsEn; only row 0 is the same in both
	 * tables.
	 */
	public static final String[][] optionLabelsRu = new String[][] { 
		{ "Русский", "English" }, { "Линейная", "Кривыми Безье" }, 
		{ "Отключено", "Включено" }, { "Нет", "Да" }, { "Отключено", "Иногда", "Включено" }, { "Нет", "Да" } };
	
	public PaintResources theme;
	public PaintView painterView;
	public Context context;
	/**
	 * scale is 1.2% of view height capped at 6 and sizes dialog padding and text; rawScale is the
	 * same value uncapped and sizes the drawn menu.
	 */
	public float scale, rawScale;
	/**
	 * Id of the label under the finger, or -1. It is cleared on enterMenu and after every release.
	 */
	public int pressedItem;
	public FileDialog fileDialog;
	/**
	 * Painter mode saved by enterMenu. It is restored after a tap outside the items or a
	 * successful new canvas.
	 */
	public byte savedMode;
	/**
	 * Rotation applied to row positions in the recommended-apps list so that row 0 shows the app
	 * at this offset.
	 */
	public int appOffset;
	
	/**
	 * Grows with the fourth root of the scale so text enlarges slowly on big screens. For sc = 6,
	 * 6^0.25 ≈ 1.565 and ×3.333 gives ≈ 5.22, so the callers' 3.5× factor yields a text size of
	 * about 18.3. For sc = 1 the result is 3.333, giving about 11.7.
	 */
	public static final float textScale(float sc) {
		return (float) (Math.pow(sc, 0.25) * 3.333f);
	}
	
	/**
	 * lang 0 selects English and any other value selects Russian. OK and cancel behave the same:
	 * the canvas is repainted and the bars are hidden again.
	 */
	private void showError(final String message, final int lang) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(lang == 0 ? "Error" : "Ошибка")
			.setMessage(message)
			.setCancelable( true )
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { 
					painterView.invalidate();
					hideNavigationBar();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					painterView.invalidate();
					hideNavigationBar();
				}
			});
		builder.create().show();
	}
	
	/**
	 * Used by confirmExit only. Positive opens the save dialog (mode 1) with the current image
	 * name. Neutral just closes. Negative quits without saving.
	 */
	private void showConfirm(final String title, final String message, final String positiveBtn, final String negativeBtn,
			final String neutralBtn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
			.setMessage(message)
			.setCancelable( true )
			.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Unlike the menu's own Save item, this call passes true as the last argument.
					fileDialog.showFileDialog((byte) 1, painterView.state.language, fileDialog.imageName, true);
					hideNavigationBar();
				}
			})
			.setNeutralButton(neutralBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					painterView.invalidate();
					hideNavigationBar();
				}
			})
			.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					painterView.state.activity.exitApp();
					hideNavigationBar();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					painterView.invalidate();
					hideNavigationBar();
				}
			});
		builder.create().show();
	}
	
	/**
	 * Shows a purchase button above a status line. The status view and the dialog are placed in
	 * the billing object's fields while it is open, and both fields are set to null again when the
	 * dialog is closed by Back or cancel.
	 */
	private void showRemoveAds(final byte lang) {
		final int pad = (int) scale;
		final float textScale = textScale(scale);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		Button buyButton = new Button(context);
		buyButton.setText(lang == 0 ? "Remove Ads for $1" : "Отключить рекламу за $1");
		buyButton.setPadding(0, pad, 0, pad);
		buyButton.setTextSize(3.5f * textScale);
		buyButton.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) {
				// Purchases only when no purchase is pending and a connection is reported. Offline,
				// an error dialog is shown instead.
				if (!painterView.state.billing.purchasePending) {
					if (AdManager.isOnline(context)) {
						painterView.state.billing.launchPurchase("remove_ads"); 
					} else {
						AdManager.showErrorDialog(context, lang);
					}
				}
			}
		});
		// A fresh view is created on each call, and its first text comes from the billing object
		// for the given language.
		painterView.state.billing.statusView = new TextView(context);
		painterView.state.billing.statusView.setTextSize(3.5f * textScale);
		painterView.state.billing.statusView.setText(painterView.state.billing.getStatusMessage(lang));
		painterView.state.billing.statusView.setPadding(pad, 0, pad, 0);
		layout.addView(buyButton);
		layout.addView(painterView.state.billing.statusView);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(lang == 0 ? "Remove Ads" : "Убрать рекламу")
			.setCancelable( true )
			.setNegativeButton(lang == 0 ? "Back" : "Назад", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { 
					painterView.state.billing.statusView = null;
					painterView.state.billing.dialog = null;
					painterView.invalidate();
					hideNavigationBar();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					painterView.state.billing.statusView = null;
					painterView.state.billing.dialog = null;
					painterView.invalidate();
					hideNavigationBar();
				}
			})
			.setView(layout);
		AlertDialog alert = builder.create();
		alert.show();
		// Stored only after show(), so the field is non-null just while the dialog is on screen.
		painterView.state.billing.dialog = alert;
	}
	
	/**
	 * Acts only when a bar helper exists and the user setting is on. It hides the bars at once and
	 * again 500 ms later through a Handler on the calling thread's looper.
	 */
	public void hideNavigationBar() {
		if (painterView.state.navBar != null && painterView.state.navbarEnabled) {
			painterView.state.navBar.hideBars();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					painterView.state.navBar.hideBars();
				}
			}, 500);
		}
	}
	
	/**
	 * scale and rawScale stay 0 until onSizeChanged runs. The FileDialog shares this menu's
	 * context, view and theme.
	 */
	public MainMenu(Context ctx, PaintView view, PaintResources painterTheme) {
		context = ctx;
		painterView = view;
		theme = painterTheme;
		fileDialog = new FileDialog(ctx, view, painterTheme);
	}
	
	/**
	 * Both fields are prefilled with the current canvas size and accept only digits. The canvas is
	 * replaced only when both values pass the range and memory checks in the OK handler.
	 */
	public void showNewImage(final byte lang) {
		final int pad = (int) scale;
		final EditText widthField = new EditText(context);
		widthField.setHint(lang == 0 ? "width" : "ширина");
		widthField.setText(painterView.state.canvasWidth + "");
		widthField.setInputType(InputType.TYPE_CLASS_NUMBER);
		final EditText heightField = new EditText(context);
		heightField.setHint(lang == 0 ? "height" : "высота");
		heightField.setText(painterView.state.canvasHeight + "");
		heightField.setInputType(InputType.TYPE_CLASS_NUMBER);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(0, 0, 0, pad);
		TextView textView = new TextView(context);
		textView.setText(lang == 0 ? "Size of Canvas [pixels]" : "Размер холста в пикселях");
		textView.setPadding(2 * pad, 0, 2 * pad, pad);
		textView.setTextSize(3.5f * textScale(scale));
		panel.addView(textView);
		LinearLayout boxes = new LinearLayout(context);
		// Both fields have weight 1, so they split the row equally, with 2·pad outer margins and
		// pad between them.
		LinearLayout.LayoutParams leftPar = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		leftPar.setMargins( 2 * pad, 0, pad, 0 );
		LinearLayout.LayoutParams rightPar = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		rightPar.setMargins( pad, 0, 2 * pad, 0 );
		boxes.addView(widthField, leftPar);
		boxes.addView(heightField, rightPar);
		panel.addView(boxes);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(lang == 0 ? "New Image" : "Новый рисунок")
			.setCancelable( true )
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { 
					try {
						// Empty or non-numeric text, or a value too large for int, throws here.
						// The catch below then shows the generic size error.
						int newWidth = Integer.parseInt( widthField.getText().toString() );
						int newHeight = Integer.parseInt( heightField.getText().toString() );
						// Each side must lie in 8..maxSize inclusive. A 7-pixel side or a side one
						// above maxSize is rejected with a message that states the range.
						if (newWidth < 8 || newHeight < 8 || newWidth > PaintResources.maxSize || newHeight > PaintResources.maxSize) {
							showError(lang == 0 ? "Invalid size of the canvas. Specify the size from 8 to " + PaintResources.maxSize + " pixels." : 
								"Недопустимый размер холста. Задайте размер от 8 до " + PaintResources.maxSize + " пикселей.", lang);
						} else if (newWidth * newHeight * 4 >= painterView.bitmapCache.getBudget()) {
							showError(lang == 0 ? "Not enough memory to create canvas " + newWidth + "x" + newHeight: 
								"Недостаточно памяти для создания холста размером " + newWidth + "x" + newHeight, lang);
						} else {
							// Only this branch restores savedMode. After an error the painter
							// stays in mode 4 with the menu still showing.
							painterView.paintCanvas.createBitmap(newWidth, newHeight, true, painterView.bitmapCache);
							painterView.mode = savedMode;
						}
					} catch (Exception e) {
						showError(lang == 0 ? "Invalid size of the canvas" : "Недопустимый размер холста", lang);
					}
					// Runs for every outcome, including errors, so the canvas and toolbar repaint
					// after the dialog closes.
					painterView.invalidate();
					painterView.toolBar.invalidate();
					hideNavigationBar();
				}
			})
			.setNegativeButton(lang == 0 ? "Cancel" : "Отмена", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { 
					painterView.invalidate();
					painterView.toolBar.invalidate();
					hideNavigationBar();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					painterView.invalidate();
					painterView.toolBar.invalidate();
					hideNavigationBar();
				}
			}).setView(panel);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Rows are built once and reused through the recycled view. Child 0 is the image area, and
	 * child 1 is a vertical column holding the name and the description. getItem and getItemId
	 * return constants and are not used for lookup.
	 */
	public BaseAdapter moreAppsAdapter = new BaseAdapter() {
		public int getCount() {
			// One row per app. Rotation by appOffset only reorders the rows.
			return painterView.state.ads.moreGames.apps.size();
		}

		public Object getItem(int paramInt) {
			return null;
		}

		public long getItemId(int paramInt) {
			return 0;
		}

		public View getView(int index, View paramView, ViewGroup paramViewGroup) {
			View itemView = paramView;
			if (itemView == null) {
				itemView = new LinearLayout(context);
				((LinearLayout) itemView).setBackgroundResource(R.color.item);
				RelativeLayout imageSpace = new RelativeLayout(context);
				// The image width is 60·scale capped at 400, and the height is the width ÷ 2.27.
				// With scale 6 that is 360×158 pixels.
				int sz = (int) (60 * scale);
				if (sz > 400) {
					sz = 400;
				}
				imageSpace.setLayoutParams(new LinearLayout.LayoutParams(sz, (int) (sz / 2.27f)));
				LinearLayout items = new LinearLayout(context);
				items.setOrientation(LinearLayout.VERTICAL);
				items.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				TextView t1 = new TextView(context);
				float textScale = MainMenu.textScale(scale);
				t1.setTextSize(3.5f * textScale);
				t1.setTextColor(theme.textColor);
				t1.setSingleLine();
				int pad = (int) scale;
				t1.setPadding(0, 0, 0, pad);
				TextView t2 = new TextView(context);
				t2.setTextSize(3f * textScale);
				t2.setTextColor(theme.textColor);
				t1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				t2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				items.addView(t1);
				items.addView(t2);
				((LinearLayout) itemView).addView(imageSpace);
				((LinearLayout) itemView).addView(items);
				itemView.setPadding(pad * 2, pad, pad * 2, pad);
				items.setPadding(pad * 2, 0, 0, 0);
			}
			// Wraps the row index by the app count. With 5 apps, offset 3 and row 4, (4+3) % 5 =
			// 2.
			int appIndex = index + appOffset;
			appIndex %= painterView.state.ads.moreGames.apps.size();
			// The app image is taken from the assets, or else from a downloaded local file
			try {
				InputStream is = context.getAssets().open("moregames/" + MoreGamesConfig.sizePrefixes[painterView.state.ads.moreGames.sizeIndex] + painterView.state.ads.moreGames.apps.getEntry(appIndex).image);
				Drawable d = Drawable.createFromStream(is, "");
				((RelativeLayout) ((LinearLayout) itemView).getChildAt(0)).setBackgroundDrawable(d);
				is.close();
			} catch (Exception e) {
				// The local file has the same size-prefixed name as the asset. If neither opens,
				// the image area is cleared, so a reused row shows no other app's image.
				try {
					InputStream is = context.openFileInput(MoreGamesConfig.sizePrefixes[painterView.state.ads.moreGames.sizeIndex] + painterView.state.ads.moreGames.apps.getEntry(appIndex).image);
					Drawable d = Drawable.createFromStream(is, "");
					((RelativeLayout) ((LinearLayout) itemView).getChildAt(0)).setBackgroundDrawable(d);
					is.close();
				} catch (Exception e2) {
					((RelativeLayout) ((LinearLayout) itemView).getChildAt(0)).setBackgroundDrawable(null);
				}
			}
			// Fetched by child position each time, so the order in which the row was built (image
			// area, then name, then description) must not change.
			TextView t = (TextView) ((LinearLayout) ((LinearLayout) itemView).getChildAt(1)).getChildAt(0);
			t.setText(painterView.state.ads.moreGames.apps.getEntry(appIndex).name);
			t = (TextView) ((LinearLayout) ((LinearLayout) itemView).getChildAt(1)).getChildAt(1);
			t.setText(painterView.state.ads.moreGames.apps.getEntry(appIndex).text);
			return itemView;
		}
	};
	
	/**
	 * Records that the list was shown and picks the starting app. When exit is true, Back becomes
	 * Exit, and both Exit and cancel quit the app.
	 */
	public void showMoreApps(final byte lang, final boolean exit) {
		painterView.state.moreAppsShown = true;
		LinearLayout linear = new LinearLayout(context);
		ListView lst = new ListView(context);
		appOffset = painterView.state.ads.moreGames.selectIndex(context);
		if (appOffset == -1) {
			// With no selection from the config, the start is a random index in 0..size-1.
			appOffset = (int) (Math.random() * painterView.state.ads.moreGames.apps.size());
		}
		lst.setAdapter(moreAppsAdapter);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
				// Same rotation as the adapter, so the tapped row opens the app it displays.
				int appIndex = paramInt + appOffset;
				appIndex %= painterView.state.ads.moreGames.apps.size();
				if (AdManager.isOnline(context)) {
					try {
						// Opens the app's URL. A failure to start the activity is swallowed and
						// the dialog stays open.
						context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(painterView.state.ads.moreGames.apps.getEntry(appIndex).url)));
					} catch (Exception e) {}
				} else {
					AdManager.showErrorDialog(context, painterView.state.language);
				}
			}
		});
		linear.addView(lst, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The list panel takes 75% of the painter view's width. For an 800-pixel view that is 600
		// pixels.
		int reqWidth = (int) (painterView.width * 0.75f);
		linear.setLayoutParams(new LinearLayout.LayoutParams(reqWidth, RelativeLayout.LayoutParams.FILL_PARENT));
		linear.setMinimumWidth(reqWidth);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(lang == 0 ? "Recommended apps" : "Рекомендуем установить")
			.setCancelable( true )
			.setNegativeButton(lang == 0 ? (exit ? "Exit" : "Back") : (exit ? "Выход" : "Назад"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { 
					if (exit) {
						painterView.state.activity.exitApp();
					}
					painterView.invalidate();
					hideNavigationBar();
				}
			})
			.setPositiveButton(lang == 0 ? "View in Google Play" : "Просмотреть в Google Play", new DialogInterface.OnClickListener() {
				// Opens a store search when online and shows the offline error otherwise. In both
				// cases the canvas is repainted.
				public void onClick(DialogInterface dialog, int id) {
					if (AdManager.isOnline(context)) {
						try {
							context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:examplepublisher")));
						} catch (Exception e) {}
					} else {
						AdManager.showErrorDialog(context, painterView.state.language);
					}
					painterView.invalidate();
					hideNavigationBar();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Cancel with exit quits without repainting. Otherwise it behaves like Back.
				public void onCancel(DialogInterface dialog) {
					if (exit) {
						painterView.state.activity.exitApp();
					} else {
						painterView.invalidate();
						hideNavigationBar();
					}
				}
			})
			.setView(linear);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * A scrollable text in the chosen language under a logo row. Unlike most other dialogs here,
	 * its OK and cancel handlers only repaint and leave the navigation bars alone.
	 */
	public void showHelp(int lang) {
		final float textScale = textScale(scale);
		final int pad = (int) scale;
		ScrollView scrollView = new ScrollView(context);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(2 * pad, 2 * pad, 2 * pad, 2 * pad);
		LinearLayout headLayout = new LinearLayout(context);
		RelativeLayout logoLayout = new RelativeLayout(context);
		// The logo side is 25·scale capped at 300. With scale 6 it is 150 pixels.
		int sz = (int) (25 * scale);
		if (sz > 300) {
			sz = 300;
		}
		logoLayout.setLayoutParams(new LinearLayout.LayoutParams(sz, sz, 0));
		logoLayout.setBackgroundResource(R.drawable.garnobex);
		TextView t1 = new TextView(context);
		t1.setPadding(2 * pad, 0, 0, 0);
		t1.setTextSize(4.0f * textScale);
		t1.setTextColor(theme.textColor);
		// Weight 1 lets the title take the row width left beside the fixed-size logo.
		t1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		t1.setText(lang == 0 ? "Welcome to graphic editor Ultimate Painter!" : "Добро пожаловать в графический редактор Ultimate Painter!"); 
		TextView t2 = new TextView(context);
		t2.setPadding(0, 2 * pad, 0, 0);
		t2.setTextSize(textScale * 3.0f);
		t2.setTextColor(theme.textColor);
		if (lang == 0) {
			t2.setText("    Using this app you can create masterpieces, "
					+ "tracing your finger. At your disposal there is only brush. Brush is a necessary tool of the painter. "
					+ "You can select the size of brush, color of paint and opacity of paint. "
					+ "This program will suit both for children and for professional painters.\n\n" 
					+ "    The left toolbar has these buttons:\n" 
					+ "\n[TOOLS] - Menu. You can save or open image, create new canvas, save or open palette, and other. "
					+ "You can open images in PNG, GIF, JPG, BMP formats and save images in PNG format.\n" 
					+ "\n[UNDO] - Cancel the last draw operation.\n"
					+ "\n[ZOOM BUTTONS] - Change zoom of view.\n"
					+ "\n[MOVE] - Scroll the image.\n"
					+ "\n[DROPPER] - Dropper is used to sample a color from an image to use this color further.\n"
					+ "\n[BRUSH] - Your paint brush.\n" 
					+ "\n[BRUSH SIZE] - Select size of brush and opacity of paint.\n" 
					+ "\n    At the top panel there is the palette. You can select color by clicking on color field. "
					+ "If you want to customize the color of palette, make a long click on color field. "
					+ "The right button of the palette opens a whole palette.\n" 
					+ "\n    You can disable ads and free up more space for the palette from the main menu.\n\n"
					+ "    I wish you success in painting!");
		} else {
			t2.setText("    С помощью этой программы Вы сможете "
					+ "творить шедевры, водя пальцем по экрану. В Вашем распоряжении есть только кисть. "
					+ "А что ещё нужно настоящему художнику! Вы можете выбирать размер кисти, цвет краски и прозрачность (укрывистость) краски. "
					+ "Данная программа подойдёт как ребёнку, так и художнику-профессионалу.\n\n"
					+ "    На панели инструментов слева есть следующие кнопки:\n"
					+ "\n[ИНСТРУМЕНТЫ] - Вызов меню. Там Вы можете сохранить или загрузить рисунок, "
					+ "создать новый холст, сохранить или загрузить палитру и другое. "
					+ "Программа поддерживает импорт рисунков из PNG, GIF, JPG, BMP форматов и экспорт в PNG формат.\n"
					+ "\n[UNDO] - откат операции. Если Вы что-то неправильно нарисовали, то воспользуйтесь этой кнопкой, чтобы вернуть прежнее изображение. "
					+ "Вам доступно столько откатов, сколько позволяет память приложения, и каковы были размеры нарисованных областей.\n"
					+ "\n[КНОПКИ МАСШТАБА] - Вы можете приближать или отдалять холст.\n"
					+ "\n[ПРОКРУТКА] - Прокрутка холста, если тот не вмещается на экране.\n"
					+ "\n[ПИПЕТКА] - Взять цвет с холста.\n"
					+ "\n[КИСТЬ] - Собственно, Ваш инструмент для рисования.\n"
					+ "\n[РАЗМЕР КИСТИ] - Меню выбора размера кисти и прозрачности краски.\n"
					+ "\n    Вверху экрана находится цветовая палитра, а справа от неё кнопка, открывающая всю цветовую палитру. "
					+ "Чтобы выбрать цвет, кликните по цвету палитры. Чтобы изменить цвет в палитре, сделайте длинный клик по цвету.\n"
					+ "\n    Рядом с палитрой показывается рекламный блок, который можно отключить за $1 и освободить больше места для палитры. "
					+ "Отключение рекламы доступно в меню.\n\n"
					+ "    Творческих Вам успехов!");
		}
		headLayout.addView(logoLayout);
		headLayout.addView(t1);
		mainLayout.addView(headLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.addView(t2, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(mainLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(lang == 0 ? "Help" : "Справка")
			.setCancelable(true)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					painterView.invalidate();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					painterView.invalidate();
				}
			}).setView(scrollView);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Height drives all sizing. For h = 1080, rawScale = 12.96 and scale is capped to 6. For h =
	 * 400 both are 4.8.
	 */
	public void onSizeChanged(int w, int h) {
		fileDialog.updateDensity(w, h);
		scale = h * 0.012f;
		rawScale = scale;
		if (scale > 6.0f) {
			scale = 6.0f;
		}
	}
	
	/**
	 * Layout in rawScale units: box height 11, row gap 2, first row bottom 14, left edge 4, width
	 * 51. With rawScale 10, rows end at y = 140, 270, 400 and so on, and the second column starts
	 * at x = 40 + 510 + 60 = 610.
	 */
	public void drawMenu(Canvas canvas) {
		int elementHeight = (int) (11 * rawScale);
		int elementGap = (int) (2 * rawScale);
		int y0 = (int) (14 * rawScale);
		int x1 = (int) (4 * rawScale);
		int elementWidth = (int) (51 * rawScale);
		canvas.drawColor(theme.backgroundColor);
		float textPadding, textSize;
		// Russian labels use smaller text and a slightly larger baseline lift, so the longer words
		// fit inside the same box width.
		if (painterView.state.language == 0) {
			theme.blackPaint.setTextSize(5.25f * rawScale);
			textPadding = rawScale * 3.4f;
		} else {
			theme.blackPaint.setTextSize(4.75f * rawScale);
			textPadding = rawScale * 3.525f;
		}
		int y = y0;
		// Runs i = 0..12. Entry 13 is only reached through the substitutions below.
		for (int i = 0; i < menuLabelsEn.length - 1; i++) {
			int index;
			// Without ads "Disable Ads" becomes "More Apps"; with ads "Rate App" does too unless the rate state is 1
			if (!painterView.state.ads.enabled && i == 5) {
				index = 13;
			} else {
				index = i;
			}
			if (painterView.state.ads.enabled && index == 11 && painterView.state.rateMode != 1) {
				index = 13;
			}
			String label = painterView.state.language == 0 ? menuLabelsEn[index] : menuLabelsRu[index];
			// The null separator starts the next column and resets y to the top row.
			if (label == null) {
				x1 += elementWidth + (int) (6 * rawScale);
				y = y0;
			} else {
				// The box is inset by one rawScale at its top and bottom edges. handleTouch
				// instead tests the whole band from y − elementHeight to y.
				theme.tempRect1.set(x1, y - elementHeight + (int) rawScale, x1 + elementWidth, y - (int) rawScale);
				if (index == pressedItem) {
					canvas.drawRect(theme.tempRect1, theme.grayFillPaint);
				}
				textSize = theme.blackPaint.measureText(label);
				// Centred horizontally by the measured width, with the baseline lifted textPadding
				// above the row bottom.
				canvas.drawText(label, x1 + (elementWidth / 2) - (textSize / 2f), y - textPadding, theme.blackPaint);
				canvas.drawRect(theme.tempRect1, theme.blackStrokePaint);
				y += elementHeight + elementGap;
			}
		}
	}
	
	/**
	 * Repeats drawMenu's geometry and substitutions to find the item under the finger. The
	 * highlight follows the finger during a drag, and the action runs only on ACTION_UP. Ids: 0
	 * new, 1 open, 2 save, 3 settings, 4 help, 5 remove ads, 7 full screen, 8 open palette, 9 save
	 * palette, 10 share, 11 rate, 12 exit, 13 more apps.
	 */
	public void handleTouch(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		int elementHeight = (int) (11 * rawScale);
		int elementGap = (int) (2 * rawScale);
		int y0 = (int) (14 * rawScale);
		int x1 = (int) (4 * rawScale);
		int elementWidth = (int) (51 * rawScale);
		int newPressedItem = -1;
		int rowY = y0;
		for (int i = 0; i < menuLabelsEn.length - 1; i++) {
			int index;
			if (!painterView.state.ads.enabled && i == 5) {
				index = 13;
			} else {
				index = i;
			}
			if (painterView.state.ads.enabled && index == 11 && painterView.state.rateMode != 1) {
				index = 13;
			}
			// Checks only the English array, so the Russian array must keep its null at the same
			// index.
			if (menuLabelsEn[index] == null) {
				x1 += elementWidth + (int) (6 * rawScale);
				rowY = y0;
			} else {
				// Between one row's bottom and the next row's top lies a 2·rawScale band where no
				// item matches, so a release there counts as a tap outside.
				if (x >= x1 && x <= x1 + elementWidth && y >= rowY - elementHeight && y <= rowY) {
					newPressedItem = index;
				}
				rowY += elementHeight + elementGap;
			}
		}
		// Repaints only when the highlighted item changes, not on every move event.
		if (pressedItem != newPressedItem) {
			pressedItem = newPressedItem;
			painterView.invalidate();
		}
		if (action == MotionEvent.ACTION_UP) {
			if (pressedItem > -1) {
				if (pressedItem == 0) {
					showNewImage(painterView.state.language);
				} else if (pressedItem == 1) {
					// The first argument selects the file dialog mode: 0 opens an image, 1 saves
					// an image, 2 opens a palette, 3 saves a palette.
					fileDialog.showFileDialog((byte) 0, painterView.state.language, "", false);
					painterView.invalidate();
				} else if (pressedItem == 2) {
					fileDialog.showFileDialog((byte) 1, painterView.state.language, fileDialog.imageName, false);
					painterView.invalidate();
				} else if (pressedItem == 8) {
					fileDialog.showFileDialog((byte) 2, painterView.state.language, "", false);
					painterView.invalidate();
				} else if (pressedItem == 9) {
					fileDialog.showFileDialog((byte) 3, painterView.state.language, fileDialog.paletteName, false);
					painterView.invalidate();
				} else if (pressedItem == 12) {
					confirmExit(painterView.state.language);
					painterView.invalidate();
				} else if (pressedItem == 3) {
					showSettings(painterView.state.language);
				} else if (pressedItem == 4) {
					showHelp(painterView.state.language);
					painterView.invalidate();
				} else if (pressedItem == 13) { 
					showMoreApps(painterView.state.language, false);
					painterView.invalidate();
				} else if (pressedItem == 7) {
					// Besides the outside tap, this is the only item for which this method itself
					// changes the painter's mode.
					setFullScreen(true);
					painterView.mode = 0;
					painterView.invalidate();
				} else if (pressedItem == 5) {
					// Acts only with ads enabled. Without ads, slot 5 shows More Apps (id 13), so
					// id 5 cannot be touched. A null billing object leads to an error dialog.
					if (painterView.state.ads.enabled) {
						if (painterView.state.billing != null) {
							showRemoveAds(painterView.state.language);
						} else {
							showError(painterView.state.language == 0 ? "Billing is not supported by your device" : "На Вашем устройстве покупки не поддерживаются", painterView.state.language);
						}
					}
					painterView.invalidate();
				} else if (pressedItem == 11) {
					if (AdManager.isOnline(context)) {
						try {
							// Opens this package's store page. rateMode becomes 2 and is saved
							// only if startActivity returns normally. With ads enabled, slot 11
							// then shows More Apps, since rateMode is no longer 1.
							context.startActivity(new Intent ("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.getPackageName())));
							painterView.state.rateMode = 2;
							painterView.state.settings.saveSettings((byte) 2);
						} catch (Exception e) {}
					} else {
						AdManager.showErrorDialog(context, painterView.state.language);
					}
					painterView.invalidate();
				} else if (pressedItem == 10) {
					try {
						// Sends a subject and a store link as plain text through a chooser. Any
						// failure is ignored.
						Intent sendIntent = new Intent (Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						if (painterView.state.language == 0) {
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Ultimate Painter");
							sendIntent.putExtra(Intent.EXTRA_TEXT, "Painter for Android. https://play.google.com/store/apps/details?id=" + context.getPackageName());
							context.startActivity(Intent.createChooser(sendIntent, "Share app"));
						} else {
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Ultimate Painter");
							sendIntent.putExtra(Intent.EXTRA_TEXT, "Рисовалка для Android. Установи по ссылке https://play.google.com/store/apps/details?id=" + context.getPackageName());
							context.startActivity(Intent.createChooser(sendIntent,"Поделиться приложением"));
						}
					} catch (Exception e) {}
					painterView.invalidate();
				}
			} else {
				// A release outside every item leaves the menu: the saved mode is restored and the
				// canvas and toolbar are repainted.
				painterView.mode = savedMode;
				painterView.invalidate();
				painterView.toolBar.invalidate();
			}
			// Cleared after every release, so the next touch starts with no highlight.
			pressedItem = -1;
		}
	}
	
	/**
	 * selectedOption must be a valid index into the row; row 4 has three entries, the other rows
	 * two.
	 */
	public void setOptionLabel(Button button, byte index, byte language, byte selectedOption) {
		button.setText(language == 0 ? optionLabelsEn[index][selectedOption] : optionLabelsRu[index][selectedOption]);
	}
	
	/**
	 * Maps false to entry 0 and true to entry 1 of the row.
	 */
	public void setToggleLabel(Button button, byte index, byte language, boolean b) {
		button.setText(language == 0 ? optionLabelsEn[index][b ? 1 : 0] : optionLabelsRu[index][b ? 1 : 0]);
	}
	
	/**
	 * Hides the toolbar, palette and ad layout, and fits the image to the view. Leaving full screen
	 * brings the ads back only if they are enabled.
	 */
	public void setFullScreen(boolean fullscreen) {
		if (fullscreen) {
			painterView.toolBar.setVisibility(View.GONE);
			painterView.palette.setVisibility(View.GONE);
			painterView.state.ads.setLayoutVisible(false);
			painterView.paintCanvas.fitToView = true;
		} else {
			painterView.toolBar.setVisibility(View.VISIBLE);
			painterView.palette.setVisibility(View.VISIBLE);
			// Ads come back only when enabled, so leaving full screen after a purchase keeps them
			// hidden.
			painterView.state.ads.setLayoutVisible(painterView.state.ads.enabled);
			painterView.paintCanvas.fitToView = false;
		}
	}
	
	/**
	 * Must run before the menu is shown, so that savedMode holds the mode to return to.
	 * handleTouch and showNewImage later restore it.
	 */
	public void enterMenu() {
		pressedItem = -1;
		savedMode = painterView.mode;
		painterView.mode = 4;
	}
	
	/**
	 * Exits at once when the canvas is unmodified; otherwise it offers Save, No or Cancel through
	 * showConfirm.
	 */
	public void confirmExit(final byte lang) {
		if (painterView.paintCanvas.modified) {
			showConfirm(lang == 0 ? "Exit" : "Выход", 
				lang == 0 ? "You have made changes to the picture.\nDo you want to save your changes before exiting?" : "Рисунок был изменён.\nСохранить изменения перед выходом?", 
				lang == 0 ? "Save" : "Сохранить", lang == 0 ? "No" : "Нет", lang == 0 ? "Cancel" : "Отмена");
		} else {
			painterView.state.activity.exitApp();
		}
	}
	
	/**
	 * Each button changes the live setting immediately and relabels itself. OK and cancel both
	 * persist the settings with saveSettings(2). Buttons are panelWidth = 60·pad wide; with pad 6
	 * that is 360 pixels.
	 */
	public void showSettings(final byte lang) {
		final float textScale = textScale(scale);
		final int pad = (int) scale;
		final int panelWidth = 60 * pad;
		ScrollView scrollView = new ScrollView(context);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(2 * pad, 0, 2 * pad, pad);
		LinearLayout languagePanel = new LinearLayout(context);
		TextView languageText = new TextView(context);
		languageText.setTextSize(3.5f * textScale);
		languageText.setText(lang == 0 ? "Language" : "Язык");
		languageText.setPadding(0, 0, 2 * pad, 0);
		languageText.setTextColor(theme.textColor);
		Button languageButton = new Button(context);
		languageButton.setTextSize(3.5f * textScale);
		// For lang 0 this passes true and shows "English"; otherwise it shows "Русский".
		setToggleLabel(languageButton, (byte) 0, lang, lang == 0);
		LinearLayout navbarPanel = new LinearLayout(context);
		navbarPanel.setPadding(0, 4 * pad, 0, 0);
		TextView navbarText = new TextView(context);
		navbarText.setTextSize(3.5f * textScale);
		navbarText.setText(lang == 0 ? "Hide navigation bar" : "Скрыть панель навигации");
		navbarText.setPadding(0, 0, 2 * pad, 0);
		navbarText.setTextColor(theme.textColor);
		Button navbarButton = new Button(context);
		navbarButton.setTextSize(3.5f * textScale);
		setToggleLabel(navbarButton, (byte) 5, lang, painterView.state.navbarEnabled);
		navbarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a bar helper the click does nothing, and the setting and label stay as
				// they were.
				if (painterView.state.navBar != null) {
					painterView.state.navbarEnabled = !painterView.state.navbarEnabled;
					setToggleLabel((Button) v, (byte) 5, lang, painterView.state.navbarEnabled);
					if (painterView.state.navbarEnabled) {
						painterView.state.navBar.hideBars();
					} else {
						painterView.state.navBar.showBars();
					}
				}
			}
		});
		LinearLayout pathModePanel = new LinearLayout(context);
		pathModePanel.setPadding(0, 4 * pad, 0, 0);
		pathModePanel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout pathModePanelTop = new LinearLayout(context);
		TextView pathModeText = new TextView(context);
		pathModeText.setTextSize(3.5f * textScale);
		pathModeText.setText(lang == 0 ? "Path brush interpolation" : "Интерполяция контура кисти");
		pathModeText.setPadding(0, 0, 2 * pad, 0);
		pathModeText.setTextColor(theme.textColor);
		Button pathModeButton = new Button(context);
		pathModeButton.setTextSize(3.5f * textScale);
		setToggleLabel(pathModeButton, (byte) 1, lang, painterView.paintCanvas.quadraticPath);
		TextView pathModeInfo = new TextView(context);
		pathModeInfo.setTextSize(3f * textScale);
		pathModeInfo.setText(lang == 0 ? "Interpolation Bezier curves gives smoother path on turns, "
				+ "but requires more CPU power, which reduces the responsiveness of the path when drawing" : 
				"Интерполяция кривыми Безье даёт более плавные повороты контура, но требует больше ресурсов процессора, "
				+ "что уменьшает \"отзывчивость\" контура при рисовании");
		pathModeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips between the two interpolation modes shown in row 1.
				painterView.paintCanvas.quadraticPath = !painterView.paintCanvas.quadraticPath;
				setToggleLabel((Button) v, (byte) 1, lang, painterView.paintCanvas.quadraticPath);
			}
		});
		LinearLayout smoothPreviewPanel = new LinearLayout(context);
		smoothPreviewPanel.setPadding(0, 4 * pad, 0, 0);
		smoothPreviewPanel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout smoothPreviewPanelTop = new LinearLayout(context);
		TextView smoothPreviewText = new TextView(context);
		smoothPreviewText.setTextSize(3.5f * textScale);
		smoothPreviewText.setPadding(0, 0, 2 * pad, 0);
		smoothPreviewText.setText(lang == 0 ? "Dither path on preview" : "Сглаживание контура на превью");
		smoothPreviewText.setTextColor(theme.textColor);
		Button smoothPreviewButton = new Button(context);
		smoothPreviewButton.setTextSize(3.5f * textScale);
		setToggleLabel(smoothPreviewButton, (byte) 2, lang, painterView.paintCanvas.smoothPreviewPath);
		TextView smoothPreviewInfo = new TextView(context);
		smoothPreviewInfo.setTextSize(3f * textScale);
		smoothPreviewInfo.setText(lang == 0 ? "Dithering requires more CPU power. This option applies to a path which is drawn by finger at the moment "
				+ "and has not yet been fixed to the canvas. But on canvas dithering always enabled" : 
				"Сглаживание требует больше ресурсов процессора. Эта опция относится к контуру, который рисуется "
				+ "пальцем в данный момент и ещё не был закреплён на холсте. А на холсте сглаживание всегда включено");
		smoothPreviewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				painterView.paintCanvas.smoothPreviewPath = !painterView.paintCanvas.smoothPreviewPath;
				setToggleLabel((Button) v, (byte) 2, lang, painterView.paintCanvas.smoothPreviewPath);
			}
		});
		LinearLayout smoothBitmapPanel = new LinearLayout(context);
		smoothBitmapPanel.setPadding(0, 4 * pad, 0, 0);
		smoothBitmapPanel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout smoothBitmapPanelTop = new LinearLayout(context);
		TextView smoothBitmapText = new TextView(context);
		smoothBitmapText.setTextSize(3.5f * textScale);
		smoothBitmapText.setPadding(0, 0, 2 * pad, 0);
		smoothBitmapText.setText(lang == 0 ? "Smooth pixels in zoom mode" : "Сглаживание пикселей изображения");
		smoothBitmapText.setTextColor(theme.textColor);
		Button smoothBitmapButton = new Button(context);
		smoothBitmapButton.setTextSize(3.5f * textScale);
		setOptionLabel(smoothBitmapButton, (byte) 4, lang, painterView.paintCanvas.smoothBitmap);
		TextView smoothBitmapInfo = new TextView(context);
		smoothBitmapInfo.setTextSize(3f * textScale);
		smoothBitmapInfo.setText(lang == 0 ? "Smoothing requires more CPU power. Option \"Sometimes\" means that the smoothing is " 
				+"enabled on the scale of less than 1 and not an integer scale" : 
				"Сглаживание требует больше ресурсов процессора. Опция \"Иногда\" означает, что сглаживание будет включено только"
				+ " на масштабах меньше 1 и на нецелых масштабах");
		smoothBitmapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cycles 0 → 1 → 2 → 0 through the three states of row 4.
				painterView.paintCanvas.smoothBitmap = (byte) ((painterView.paintCanvas.smoothBitmap + 1) % 3);
				setOptionLabel((Button) v, (byte) 4, lang, painterView.paintCanvas.smoothBitmap);
			}
		});
		LinearLayout memModePanel = new LinearLayout(context);
		memModePanel.setPadding(0, 4 * pad, 0, 0);
		memModePanel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout memModePanelTop = new LinearLayout(context);
		TextView memModeText = new TextView(context);
		memModeText.setTextSize(3.5f * textScale);
		memModeText.setPadding(0, 0, 2 * pad, 0);
		memModeText.setText(lang == 0 ? "Use less memory for UNDO operations" : "Меньше памяти для UNDO операций");
		memModeText.setTextColor(theme.textColor);
		Button memModeButton = new Button(context);
		memModeButton.setTextSize(3.5f * textScale);
		setToggleLabel(memModeButton, (byte) 3, lang, painterView.bitmapCache.sizeIndex == 1);
		TextView memModeInfo = new TextView(context);
		memModeInfo.setTextSize(3f * textScale);
		memModeInfo.setText(lang == 0 ? "Activate this option, if the application is crashing from lack of memory" : 
			"Активировать опцию, если приложение аварийно закрывается от нехватки памяти");
		memModeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1 − x swaps 0 and 1; the label reads "Yes" when the index is 1.
				painterView.bitmapCache.sizeIndex = (byte) (1 - painterView.bitmapCache.sizeIndex);
				setToggleLabel((Button) v, (byte) 3, lang, painterView.bitmapCache.sizeIndex == 1);
			}
		});
		
		languagePanel.addView(languageText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		languagePanel.addView(languageButton, new LinearLayout.LayoutParams(panelWidth, LayoutParams.WRAP_CONTENT, 0.0f));
		mainLayout.addView(languagePanel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		navbarPanel.addView(navbarText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		navbarPanel.addView(navbarButton, new LinearLayout.LayoutParams(panelWidth, LayoutParams.WRAP_CONTENT, 0.0f));
		mainLayout.addView(navbarPanel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		pathModePanelTop.addView(pathModeText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		pathModePanelTop.addView(pathModeButton, new LinearLayout.LayoutParams(panelWidth, LayoutParams.WRAP_CONTENT, 0.0f));
		pathModePanel.addView(pathModePanelTop, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		pathModePanel.addView(pathModeInfo, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.addView(pathModePanel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		smoothPreviewPanelTop.addView(smoothPreviewText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		smoothPreviewPanelTop.addView(smoothPreviewButton, new LinearLayout.LayoutParams(panelWidth, LayoutParams.WRAP_CONTENT, 0.0f));
		smoothPreviewPanel.addView(smoothPreviewPanelTop, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		smoothPreviewPanel.addView(smoothPreviewInfo, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.addView(smoothPreviewPanel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		smoothBitmapPanelTop.addView(smoothBitmapText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		smoothBitmapPanelTop.addView(smoothBitmapButton, new LinearLayout.LayoutParams(panelWidth, LayoutParams.WRAP_CONTENT, 0.0f));
		smoothBitmapPanel.addView(smoothBitmapPanelTop, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		smoothBitmapPanel.addView(smoothBitmapInfo, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.addView(smoothBitmapPanel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		memModePanelTop.addView(memModeText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		memModePanelTop.addView(memModeButton, new LinearLayout.LayoutParams(panelWidth, LayoutParams.WRAP_CONTENT, 0.0f));
		memModePanel.addView(memModePanelTop, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		memModePanel.addView(memModeInfo, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.addView(memModePanel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		scrollView.addView(mainLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(lang == 0 ? "Settings" : "Настройки")
			.setCancelable( true )
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Same persistence call as the rate item uses after opening the store page.
					painterView.state.settings.saveSettings((byte) 2);
					painterView.invalidate();
					hideNavigationBar();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					painterView.state.settings.saveSettings((byte) 2);
					painterView.invalidate();
					hideNavigationBar();
				}
			}).setView(scrollView);
		// Declared final because the language listener, attached after create(), must dismiss this
		// same dialog.
		final AlertDialog dialog = builder.create();
		dialog.show();
		// Switching the language reopens the settings dialog in the new language
		languageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The shared language switches between 0 and 1 at once, so the rest of the app
				// sees it even before the dialog is rebuilt.
				painterView.state.language = (byte) (1 - painterView.state.language);
				setToggleLabel((Button) v, (byte) 0, lang, lang == 0);
				// dismiss() does not fire the cancel listener, so nothing is saved here. Saving
				// happens when the reopened dialog is closed.
				dialog.dismiss();
				showSettings(painterView.state.language);
			}
		});
	}
}

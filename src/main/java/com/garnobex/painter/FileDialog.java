/*
 * Shows a file browser in an Android AlertDialog for opening and saving images and palettes.
 * showFileDialog picks the remembered folder for the mode and calls loadDirectory to fill
 * dirEntries and fileEntries, which dirAdapter and fileAdapter show side by side; tapping a folder
 * reloads both lists. In save modes the typed name goes through an overwrite check in showConfirm
 * and then to saveImage or savePalette, and their error, "No" and cancel paths call showFileDialog
 * again. The listeners and adapters read fields that showFileDialog sets first (dialogMode,
 * language, currentDir), and density comes from updateDensity.
 */
package com.garnobex.painter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileDialog {

	public Context context;

	public PaintView view;
	
	public PaintResources theme;
	
	/**
	 * Both arrays are indexed by dialogMode 0 to 3; language 0 picks the English array and any
	 * other value picks the Russian one.
	 */
	public static final String[] menuTitles = {"Open Image", "Save Image", "Open Palette", "Save Palette"};
	public static final String[] localizedMenuTitles = {"Открыть рисунок", "Сохранить рисунок", "Открыть палитру", "Сохранить палитру"};
	
	
	public FileDialog(final Context context, final PaintView view, final PaintResources theme) {
		this.context = context;
		this.view = view;
		this.theme = theme;
	}
	
	// 0 - open image, 1 - save image, 2 - open palette, 3 - save palette
	public byte dialogMode;

	/**
	 * Modes 0 and 1 start in lastImageDir and modes 2 and 3 start in lastPaletteDir. Each is
	 * updated after a successful save and after every open attempt.
	 */
	public String lastImageDir;
	public String lastPaletteDir;
	
	/**
	 * 0 selects English text; any other value selects Russian text throughout the dialogs and
	 * adapters.
	 */
	public byte language;
	
	/**
	 * Base names without extension. They fill the name box when a save dialog is reopened after an
	 * error or a declined overwrite.
	 */
	public String imageName;
	public String paletteName;
	
	/**
	 * Folder being browsed. Going to the parent trims it at its last '/', so it is kept without a
	 * trailing slash.
	 */
	public String currentDir;
	
	/**
	 * Set by updateDensity. Its integer part is the padding unit, and MainMenu.textScale turns it
	 * into the text scale.
	 */
	public float density;
	
	/**
	 * Plain notice: both OK and cancel only close it.
	 */
	private void showResult(final String message, final byte language) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(language == 0 ? "Success" : "Выполнено")
		.setMessage(message)
		.setCancelable(true)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        })
        .setOnCancelListener(new AlertDialog.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
			}
		});
        final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The positive button of the file dialog has already closed it, so in save modes (1 and 3) OK
	 * or cancel here reopens it with the last typed name for a retry. In open modes the file
	 * dialog stays open on failure, so nothing is reopened.
	 */
	private void showError(final String message, final byte language, final boolean redraw) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(language == 0 ? "Error" : "Ошибка")
		.setMessage(message)
		.setCancelable(true)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	if (dialogMode == 1 || dialogMode == 3)
            		showFileDialog(dialogMode, language, dialogMode == 3 ? paletteName : imageName, redraw);
            }
        })
        .setOnCancelListener(new AlertDialog.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
            	if (dialogMode == 1 || dialogMode == 3)
            		showFileDialog(dialogMode, language, dialogMode == 3 ? paletteName : imageName, redraw);
			}
		});
        final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Overwrite prompt; fileName is the full path. "Yes" saves according to dialogMode (1 for an
	 * image, anything else for a palette); "No" and cancel reopen the save dialog with the stored
	 * name.
	 */
	private void showConfirm(final String title, final String message, final String yes, final String no, final String fileName, final boolean redraw) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
		.setMessage(message)
		.setCancelable(true)
		.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	if (dialogMode == 1)
            		saveImage(fileName, redraw);
            	else
            		savePalette(fileName);
            }
        })
        .setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showFileDialog(dialogMode, language, dialogMode == 3 ? paletteName : imageName, redraw);
			}
		})
        .setOnCancelListener(new AlertDialog.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
            	showFileDialog(dialogMode, language, dialogMode == 3 ? paletteName : imageName, redraw);
			}
		});
        final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * When redraw is true, success only requests a canvas redraw and shows no message. Otherwise a
	 * result notice is shown, view.mode is reset to 0 and the view and toolbar are repainted. A
	 * failure goes to showError, which reopens the dialog because dialogMode is 1.
	 */
	private void saveImage(final String fileName, final boolean redraw) {
		final String error = view.paintCanvas.saveImage(fileName);
		if (error != null) {
			showError((language == 0 ? "Unable to save image:\n" : "Не удалось сохранить файл:\n") + error, language, redraw);
		} else {
			// The folder is remembered only after the write succeeded.
			lastImageDir = currentDir;
			view.state.settings.saveSettings((byte) 1);
			if (redraw) {
				view.paintCanvas.requestRedraw();
			} else {
				showResult(language == 0 ? "The image saved successfully!" : "Файл успешно сохранён!", language);
				// The first successful save moves rateMode from 0 to 1, so the menu offers Rate App.
				// Later saves leave it.
				if (view.state.rateMode == 0) {
					view.state.rateMode++;
					view.state.settings.saveSettings((byte) 2);
				}
				view.mode = 0;
				view.invalidate();
				view.toolBar.invalidate();
			}
		}
	}
	
	/**
	 * Works like saveImage but has no quiet redraw path; errors pass false as redraw when the
	 * dialog is reopened.
	 */
	private void savePalette(final String fileName) {
		final String error = view.palette.saveFile(fileName);
		if (error != null) {
			showError((language == 0 ? "Unable to save palette:\n" : "Не удалось сохранить палитру:\n") + error, language, false);
		} else {
			lastPaletteDir = currentDir;
			view.state.settings.saveSettings((byte) 1);
			showResult(language == 0 ? "The palette saved successfully!" : "Палитра успешно сохранена!", language);
			view.mode = 0;
			view.invalidate();
			view.toolBar.invalidate();
		}
	}
	
	/**
	 * Builds the dialog as a path line, then two lists (folders on the left, files on the right),
	 * then a name row in save modes. Each list is 45% of view.width, e.g. width 1000 gives 450 px.
	 * The separator is pd*2 wide and two-thirds of view.height tall. Example: density 4.8 gives pd
	 * 4.
	 */
	public void showFileDialog(final byte dialogMode, final byte language, final String defImageName, final boolean redraw) {
		// Integer division maps modes 0 and 1 to 0, which selects the image folder, and modes 2
		// and 3 to 1, which selects the palette folder.
		this.currentDir = (dialogMode / 2 == 0 ? lastImageDir : lastPaletteDir);
		this.dialogMode = dialogMode;
		this.language = language;
		final float sc = MainMenu.textScale(density);
		final int pd = (int)density;
		final int w = (int)(view.width * 0.45f);
		final String title = language == 0 ? menuTitles[dialogMode] : localizedMenuTitles[dialogMode];
		// Even modes open and odd modes save.
		final String ok = language == 0 ? (dialogMode % 2 == 0 ? "Open" : "Save") : (dialogMode % 2 == 0 ? "Открыть" : "Сохранить");
		final String cancel = language == 0 ? "Cancel" : "Отмена";

		final LinearLayout layout = new LinearLayout(context);
		layout.setPadding(pd * 2, 0, pd * 2, 0);
		layout.setOrientation(LinearLayout.VERTICAL);

		final LinearLayout imageNameLayout = new LinearLayout(context);
		imageNameLayout.setPadding(0, pd, 0, 0);
		final EditText imageNameEdit = new EditText(context);
		imageNameEdit.setText(defImageName);
		final TextView fileExtText = new TextView(context);
		fileExtText.setTextSize(3.5f * sc);
		// Only a label; the extension actually appended is lowercase ".png" or ".pal" when the
		// path is built.
		if (dialogMode == 0 || dialogMode == 1) {
			fileExtText.setText(".PNG");
		} else {
			fileExtText.setText(".PAL");
		}
		fileExtText.setPadding(pd * 2, 0, 0, 0);
		final TextView fileNameText = new TextView(context);
		fileNameText.setPadding(0, 0, pd * 2, 0);
		fileNameText.setTextSize(3.5f * sc);
		fileNameText.setText(language == 0 ? "Filename" : "Имя файла");
		imageNameLayout.addView(fileNameText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		imageNameLayout.addView(imageNameEdit, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		imageNameLayout.addView(fileExtText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0f));

		final TextView filePathText = new TextView(context);
		filePathText.setTextSize(3.5f * sc);
		filePathText.setPadding(0, 0, 0, pd);
		filePathText.setText(currentDir);
		filePathText.setSingleLine();
		// Truncating at the start keeps the deepest folder names visible on one line.
		filePathText.setEllipsize(TextUtils.TruncateAt.START);
		
		layout.addView(filePathText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0f));

		final LinearLayout listLayout = new LinearLayout(context);
		final RelativeLayout dirLayout = new RelativeLayout(context);
		final RelativeLayout fileLayout = new RelativeLayout(context);
		final RelativeLayout separator = new RelativeLayout(context);
		
		final ListView dirList = new ListView(context);
		final ListView fileList = new ListView(context);

		// Must run after dialogMode is stored, since the file filter depends on it. It must also
		// run before the adapters are attached so the first layout already has entries.
		loadDirectory(currentDir);
		
		dirList.setAdapter(dirAdapter);
		dirList.invalidate();
		fileList.setAdapter(fileAdapter);		
		fileList.invalidate();

		dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the "[ .. ]" entry that loadDirectory always inserts first. The parent
				// is taken only when lsi > 0: "/sdcard/Pictures" becomes "/sdcard", but "/sdcard"
				// has lsi 0 and stays as it is.
				if (position == 0) {
					int lsi = currentDir.lastIndexOf("/");
					if (lsi > 0) {
						currentDir = currentDir.substring(0, lsi);
						loadDirectory(currentDir);
						dirAdapter.notifyDataSetChanged();
						fileAdapter.notifyDataSetChanged();
						filePathText.setText(currentDir);
						fileList.invalidate();
						parent.invalidate();
					}
				} else {
					// Positions map directly onto dirEntries because dirAdapter shows that list
					// unchanged.
					currentDir += "/" + dirEntries.get(position);
					loadDirectory(currentDir);
					// Both adapters are notified because loadDirectory refilled both lists in
					// place.
					dirAdapter.notifyDataSetChanged();
					fileAdapter.notifyDataSetChanged();
					filePathText.setText(currentDir);
					fileList.invalidate();
					parent.invalidate();
				}
			}
		});
		dirLayout.setBackgroundColor(theme.listBackground);
		fileLayout.setBackgroundColor(theme.listBackground);
		fileList.setPadding(pd, 0, pd, 0);
		dirList.setPadding(pd, 0, pd, 0);
		dirLayout.addView(dirList);
		fileLayout.addView(fileList);
		listLayout.addView(dirLayout, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.FILL_PARENT, 1f));
		listLayout.addView(separator, new LinearLayout.LayoutParams(pd * 2, (int)(view.height * 0.667), 0f));
		listLayout.addView(fileLayout, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.FILL_PARENT, 1f));

		layout.addView(listLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1f));

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setCancelable(true)
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						view.invalidate();
					}
				})
				.setOnCancelListener(new AlertDialog.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						view.invalidate();
					}
				}).setView(layout);
		// The name row is added after the lists so it sits below them. Only save modes get a
		// positive button; in open modes the user picks a file by tapping it.
		if (dialogMode == 1 || dialogMode == 3) {
			layout.addView(imageNameLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					if (dialogMode == 1) {

						// The name is stored before the existence check, so a reopened dialog
						// shows what the user typed.
						imageName = imageNameEdit.getEditableText().toString();

						// For example, "/sdcard/Pictures" with "cat" gives
						// "/sdcard/Pictures/cat.png".
						final String fileName = currentDir + "/" + imageName + ".png";

						final File file = new File(fileName);
						// An existing file goes through showConfirm, whose callbacks read
						// dialogMode from the field and not from this parameter.
						if (file.exists()) {
							showConfirm(
								language == 0 ? "Confirmation" : "Подтверждение",
								language == 0 ? "The file '" + imageName + ".png' already exists. Overwrite it?" : "Файл '" + imageName + ".png' уже существует. Перезаписать его?",
							    language == 0 ? "Overwrite" : "Да", 
							    language == 0 ? "No" : "Нет",
							    fileName, redraw);
						} else {
							saveImage(fileName, redraw);
						}
					} else if (dialogMode == 3) {
						paletteName = imageNameEdit.getEditableText().toString();

						final String fileName = currentDir + "/" + paletteName + ".pal";

						final File file = new File(fileName);
						if (file.exists()) {
							showConfirm(
								language == 0 ? "Confirmation" : "Подтверждение",
								language == 0 ? "The file '" + paletteName + ".pal' already exists. Overwrite it?" : "Файл '" + paletteName + ".pal' уже существует. Перезаписать его?",
							    language == 0 ? "Overwrite" : "Да", 
							    language == 0 ? "No" : "Нет",
							    fileName, redraw);
						} else {
							savePalette(fileName);
						}
					}
				}
			});
		}
		final AlertDialog dialog = builder.create();
		dialog.show();

		// An empty folder still shows one placeholder row (fileAdapter.getCount returns 1), so
		// this size check keeps a tap on that row from reading fileEntries.
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {					
				if (fileEntries.size() > 0) {
					if (dialogMode == 0 || dialogMode == 2) {
		            	if (dialogMode == 0) {
		            		// The branches below treat 0 as loaded, 1 as too large for memory, and
		            		// any other value as an unsupported or damaged file.
		            		final byte result = view.paintCanvas.loadImage(currentDir + "/" + fileEntries.get(position), true, view.bitmapCache);
		            		if (result == 0) {
		            			imageName = fileEntries.get(position);
		            			// The extension is stripped so a later save defaults to the same
		            			// base name, e.g. "photo.jpg" gives "photo".
		            			final int lse = imageName.lastIndexOf(".");
		            			if (lse >= 0)
		            				imageName = imageName.substring(0, lse);
		    					// The file dialog is closed only on success; after an error it
		    					// stays open behind the error box.
		    					dialog.dismiss();
		    					view.mode = 0;
		    					view.toolBar.invalidate();
		    					view.invalidate();
		            		} else if (result == 1) {
		            			showError(language == 0 ? "Image is too large. Not enough memory to load the image. Supported size no more than " + PaintResources.maxSize + "x" + PaintResources.maxSize: "Слишком большое изображение. Недостаточно памяти для загрузки изображения. Максимальный поддерживаемый размер " + PaintResources.maxSize + "x" + PaintResources.maxSize, language, redraw);
		            		} else {
		            			showError(language == 0 ? "Image format is not supported or the file is damaged" : "Формат изображения не поддерживается или файл повреждён", language, redraw);
		            		}
		            		// The folder is remembered and saved whether or not the load
		            		// succeeded.
		            		lastImageDir = currentDir;
		            		view.state.settings.saveSettings((byte) 1);
		            	} else if (dialogMode == 2) {            		
		            		// A null result means the palette loaded; any other string is shown
		            		// after the error prefix.
		            		final String error = view.palette.loadFile(currentDir + "/" + fileEntries.get(position));
		            		if (error == null) {
		    					dialog.dismiss();
		    					view.mode = 2;
		    					view.palette.invalidate();
		    					view.toolBar.invalidate();
		    					view.invalidate();
		            		} else {
		            			showError((language == 0 ? "Palette format is not supported or the file is damaged:\n" : "Формат палитры не поддерживается или файл повреждён:\n") + error, language, redraw);
		            		}
		            		lastPaletteDir = currentDir;
		            		view.state.settings.saveSettings((byte) 1);
		            	}
					} else {
						// In save modes a tap only copies the base name into the edit box, e.g.
						// "a.b.png" gives "a.b", so picking an existing file leads to the
						// overwrite prompt.
						final String selected = fileEntries.get(position);
						final int lse = selected.lastIndexOf(".");
						final String selectedName =  lse >= 0 ? selected.substring(0, lse) : selected;
						imageNameEdit.setText(selectedName);	
					}
				}
			}
		});
	}
	
	/**
	 * density is 1.2% of the height, capped at 6. For example, height 400 gives 4.8, while height
	 * 1080 gives 12.96, which is capped to 6.
	 */
	public void updateDensity(final int width, final int height) {
		density = height * 0.012f;
		if (density > 6.0f)
			density = 6.0f;
	}
	
	/**
	 * True only when listing folders in the last loaded path returned an array; fileAdapter then
	 * shows the "path does not exist" text instead of file names.
	 */
	public boolean pathExists = false;
	
	public ArrayList<String> dirEntries = new ArrayList<String>();
	public ArrayList<String> fileEntries = new ArrayList<String>();
	
	/**
	 * Clears and refills both lists in place so the attached adapters see the new data. Each list
	 * keeps at most 1024 entries, and names are sorted case-insensitively. File names are kept
	 * only if their extension matches the mode, compared in upper case.
	 */
	public void loadDirectory(final String dirName) {
		pathExists = false;
		final FileFilter directoryFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
		dirEntries.clear();
		final File[] directories = new File(dirName).listFiles(directoryFilter);
		if (directories != null) {
			// The cap is applied before sorting, so for very large folders which entries are kept
			// depends on the order listFiles returns.
			final int size = directories.length > 1024 ? 1024 : directories.length;
			for (int i = 0; i < size; i++) {
				dirEntries.add(directories[i].getName());
			}
			Collections.sort(dirEntries, nameComparator);
			pathExists = true;
		}
		// Inserted after sorting so the parent entry stays at row 0, even when the path could not
		// be listed.
		dirEntries.add(0, "[ .. ]");
		
		final FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				return !file.isDirectory();
			}
		};
		fileEntries.clear();
		final File[] files = new File(dirName).listFiles(fileFilter);
		if (files != null) {
			final int size = files.length > 1024 ? 1024 : files.length;
			// Image modes accept PNG, JPEG, JPG, GIF and BMP; palette modes accept only PAL.
			if (dialogMode == 0 || dialogMode == 1) {
				for(int i = 0; i < size; i++) {
					final String fileName = files[i].getName().toUpperCase();
					if (fileName.endsWith(".PNG") || fileName.endsWith(".JPEG") || fileName.endsWith(".JPG") || fileName.endsWith(".GIF") || fileName.endsWith(".BMP")) {
						fileEntries.add(files[i].getName());
					}
				}
			} else {
				for(int i = 0; i < size; i++) {
					if (files[i].getName().toUpperCase().endsWith(".PAL")) {
						fileEntries.add(files[i].getName());
					}
				}
			}
			Collections.sort(fileEntries, nameComparator);
		}
	}
	
	public NameComparator nameComparator = new NameComparator();
	
	/**
	 * Compares upper-cased copies, so "b.png" sorts after "A.png". It casts its arguments to
	 * String, so it expects only strings.
	 */
	public class NameComparator implements Comparator {
		
		public int compareNames(final String name1, final String name2) {
			final String n1 = name1.toUpperCase();
			final String n2 = name2.toUpperCase();
			return n1.compareTo(n2);
		}
		
		public int compare(final Object object1, final Object object2) {
			return compareNames((String)object1, (String)object2);
		}
	}
	
	/**
	 * Reuses a recycled TextView when one is given and styles only new ones. getItem and getItemId
	 * are placeholders; the click listeners index dirEntries by position instead.
	 */
	public BaseAdapter dirAdapter = new BaseAdapter() {

		public View getView(final int position, final View convertView, final ViewGroup parent) {
			String item = null;
			TextView textView;
			if (convertView == null) {
				textView = new TextView(context);
				textView.setBackgroundResource(R.color.item);
				textView.setTextColor(theme.textColor);
				final float sc = MainMenu.textScale(density);
				textView.setTextSize(4 * sc);
				textView.setPadding(0, (int)(density / 2), 0, (int)(density / 2));
				textView.setSingleLine();
				textView.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				textView = (TextView)convertView;
			}
			item = dirEntries.get(position);
			textView.setText(item);
			return textView;
		}

		public int getCount() {
			return dirEntries.size();
		}

		public Object getItem(final int position) {
			return null;
		}

		public long getItemId(final int position) {
			return 0;
		}
	};
	
	public BaseAdapter fileAdapter = new BaseAdapter() {

		public View getView(final int position, final View convertView, final ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				textView = new TextView(context);
				textView.setBackgroundResource(R.color.item);
				textView.setTextColor(theme.textColor);
				final float sc = MainMenu.textScale(density);
				textView.setTextSize(4 * sc);
				textView.setPadding(0, (int)(density / 2), 0, (int)(density / 2));
				textView.setSingleLine();
				textView.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				textView = (TextView)convertView;
			}
			// The placeholder text goes into the single row that getCount reports for an empty or
			// missing folder.
			if (!pathExists) {
				textView.setText(language == 0 ? "Path does not exist!" : "Путь не существует!");
			} else if (fileEntries.size() == 0) {
				if (dialogMode == 0 || dialogMode == 1) {
					textView.setText(language == 0 ? "No images" : "Нет рисунков");
				} else {
					textView.setText(language == 0 ? "No color palettes" : "Нет цветовых палитр");	
				}
			} else {
				final String item = fileEntries.get(position);
				textView.setText(item);
			}
			return textView;
		}

		public int getCount() {
			// Never 0, so an empty folder still shows one explanatory row.
			return fileEntries.size() > 0 ? fileEntries.size() : 1;
		}

		public Object getItem(final int position) {
			return null;
		}

		public long getItemId(final int position) {
			return 0;
		}
	};
}

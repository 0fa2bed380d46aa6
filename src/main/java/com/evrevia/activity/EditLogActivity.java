/*
 * Presents a dialog for editing a log note that arrives under the lognote bundle key and is
 * returned under the same key when saved. Three quick-action menus (field placeholders, named
 * templates read from the content provider, and smileys) insert text at the cursor. Opening one
 * menu dismisses the other two, and layout listeners on the anchor buttons re-anchor whichever
 * menu is visible. After each insertion the whole text is passed through
 * SmileyUtils.toSmileySpannable again, and isValid closes an open menu before reporting whether it
 * did.
 */
package com.evrevia.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.base.BaseDialogActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.ui.Validatable;
import com.evrevia.ui.quickaction.ActionItem;
import com.evrevia.ui.quickaction.QuickActionMenu;
import com.evrevia.ui.quickaction.SmileyMenu;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.SmileyUtils;

import java.util.TreeMap;

public class EditLogActivity extends BaseDialogActivity implements Validatable {

	@InjectView(id=R.id.log)
	private EditText logText;
	@InjectView(id=R.id.btn_template)
	private Button templateButton;
	@InjectView(id=R.id.btn_insertfield)
	private Button insertFieldButton;
	@InjectView(id=R.id.btn_insertsmiley)
	private ImageButton insertSmileyButton;

	
	/**
	 * The three popups are built in onCreate, and every later method assumes they are non-null.
	 */
	private SmileyMenu smileyMenu;
	private QuickActionMenu fieldMenu;
	private QuickActionMenu templateMenu;
	/**
	 * Filled from the starting intent through the bundle key and kept through recreation; it is
	 * only read once, to seed the text field in onCreate.
	 */
	@Persisted
	@BundleField(key="com.evrevia.extra.lognote")
	private String logNote = "";
	/**
	 * Keyed by template name, so iterating the keys adds menu items in name order and
	 * insertTemplate can look up the text by the item title. The query sorts by _id, so if two
	 * rows share a name the later row overwrites the earlier one.
	 */
	private TreeMap<String, String> templates = new TreeMap<>();

	 @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.act_editlog);
          // The keyboard is forced open and the window resizes around it, so the menu buttons stay
          // on screen while typing.
          getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
          
          
			// setup menus
          smileyMenu = new SmileyMenu(this);
          fieldMenu = new QuickActionMenu(this);
          templateMenu = new QuickActionMenu(this);
          
			// fill fields menu
          for (String field : new String[]{"#date","#time","#code","#name","#owner"}) {
                // Each placeholder is inserted literally, followed by a space; nothing here
                // replaces it with a value.
                addFieldItem(field);
          }
          
          
          // fill templates menu as well as map
            Cursor c = MainApplication.getAppContentResolver().query(GCDContentProvider.templatesUri, 
            		                                               new String[]{"TemplateName", "Comment"}, null, null, "_id");
            // On an empty result moveToFirst is false and the map stays empty, which disables the
            // template button two steps below.
            if (c.moveToFirst()) {
                        do { templates.put(c.getString(0), c.getString(1)); } while (c.moveToNext());
            }
            c.close();
            for (String templateName : templates.keySet()) {
                  addTemplateItem(templateName);
            }
            // turn off the button if there are no templates
            templateButton.setEnabled(templateMenu.getItemCount() > 0);
            // Runs after the menus are filled, converting the incoming note so existing smiley
            // codes are shown as spans.
            logText.setText(SmileyUtils.toSmileySpannable(this, logNote));
            
            // The popups stay anchored to their buttons; when the resized window moves a button,
            // the matching reposition method re-anchors the open menu.
            templateButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
					{
						repositionTemplateMenu(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
					}
				});
            insertFieldButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
					{
						repositionFieldMenu(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
					}
				});
            insertSmileyButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
					{
						repositionSmileyMenu(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
					}
				});
      }

	// convenience method to add field items to the menu
     final void addFieldItem(String text) {
          ActionItem item = new ActionItem(text);
				item.setSticky(true);
          fieldMenu.addActionItem(item);
          // The click handler receives the menu and item position, and insertField reads the item
          // title back from them.
          item.setOnClickListener(this::insertField);
     }

     // insert text into the text area
     final void insertField(QuickActionMenu menu, int position, int actionId) {
          Editable e = logText.getText();
          // Inserts the title plus a trailing space, so consecutive fields stay separated.
          String s = menu.getActionItem(position).getTitle() + " ";
          int le = s.length();
          // The caret target is computed before the insert, for example a caret at 4 and "#date "
          // (6 characters) gives 10, just after the inserted text.
          int selectionStart = logText.getSelectionStart() + le;
         	e.insert(logText.getSelectionStart(), s, 0, le);
          // Replacing the text resets the selection, which is why the saved caret position is
          // applied on the next line.
          logText.setText(SmileyUtils.toSmileySpannable(this, e));
          logText.setSelection(selectionStart);
     }

     // convenience method to add template items to the menu
     final void addTemplateItem(String key) {
          ActionItem item = new ActionItem(key);
          templateMenu.addActionItem(item);
          item.setOnClickListener(this::insertTemplate);
     }

     // insert template text into the text area
     final void insertTemplate(QuickActionMenu menu, int position, int actionId) {
          Editable e = logText.getText();
          // Maps the clicked title back to its template text through the map filled in onCreate.
          String s = templates.get(menu.getActionItem(position).getTitle());
          int le = s.length();
          int selectionStart = logText.getSelectionStart() + le;
          e.insert(logText.getSelectionStart(), s, 0, le);
          logText.setText(SmileyUtils.toSmileySpannable(this, e));
          logText.setSelection(selectionStart);
     }
     
     /**
      * 
      * @param v view Object
      * @param left current left x coordinate of view (updated)
      * @param top current top y coordinate of view (updated)
      * @param right current right x coordinate of view (updated)
      * @param bottom current bottom y coordinate of view (updated)
      * @param oldLeft previous left x coordinate of view
      * @param oldTop previous top y coordinate of view
      * @param oldRight previous right x coordinate of view
      * @param oldBottom previous bottom y coordinate of view
      */
     final void repositionTemplateMenu(View v, int left, int top, int right, int bottom, 
     		                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // Each reposition method does nothing unless its own menu is open, and otherwise calls
          // update with its anchor button.
          if (!templateMenu.isShowing()) return;
          templateMenu.update(templateButton,true);
     }

     final void repositionFieldMenu(View v, int left, int top, int right, int bottom,
     		                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
          if (!fieldMenu.isShowing()) return;
          fieldMenu.update(insertFieldButton,true);
     }

     final void repositionSmileyMenu(View v, int left, int top, int right, int bottom,
     		                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
          if (!smileyMenu.isShowing()) return;
          smileyMenu.update(insertSmileyButton,true);
     }

     @Override
     public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      System.out.println(newConfig);
     }
     
	/**
	 * The inserted text is the clicked view's tag, so each smiley button must carry its code as
	 * its tag; the caret handling matches insertField.
	 */
	public void doInsertSmiley(View view) {
		Editable e = logText.getText();
		String s = view.getTag().toString();
		int le = s.length();
		int selectionStart = logText.getSelectionStart() + le;
    	e.insert(logText.getSelectionStart(), s, 0, le);
		logText.setText(SmileyUtils.toSmileySpannable(this, e));
		logText.setSelection(selectionStart);
	}
	
	/**
	 * Each show method closes the two other menus first, so only one popup is open at a time.
	 */
	public void doInsertEmoticon(View view) {
        if (fieldMenu.isShowing()) fieldMenu.dismiss();
        if (templateMenu.isShowing()) templateMenu.dismiss();
        smileyMenu.show(view);
	}
	
	public void doInsertField(View view) {
        if (smileyMenu.isShowing()) smileyMenu.dismiss();
        if (templateMenu.isShowing()) templateMenu.dismiss();
        fieldMenu.show(view);
	}

	public void doInsertTemplate(View view) {
        if (smileyMenu.isShowing()) smileyMenu.dismiss();
        if (fieldMenu.isShowing()) fieldMenu.dismiss();
        templateMenu.show(view);
	}
		
	/**
	 * The keyboard is hidden before finishing, and the result uses the same extra key the note
	 * arrived under, so the caller reads the edited text back from it.
	 */
	public void doSave(View view) {
		ScreenUtils.hideKeyboard(logText, 0);
		setResult(RESULT_OK, new Intent().putExtra("com.evrevia.extra.lognote", logText.getText().toString()));
    finish();
	}
	
	/**
	 * Dismisses only the first open menu found, in the order smiley, field, template, and returns
	 * true only in that case.
	 */
	@Override
	public boolean isValid() {
		if (smileyMenu.isShowing()) { smileyMenu.dismiss(); return true; }
		if (fieldMenu.isShowing()) { fieldMenu.dismiss(); return true; }
		if (templateMenu.isShowing()) { templateMenu.dismiss(); return true; }
		return false;
	}
	
	@Override
	protected boolean showActionBar() {
		return false;
	}
}

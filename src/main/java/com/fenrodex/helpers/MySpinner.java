/*
 * A Spinner that shows its choices in an AlertDialog single-choice list and still reports a
 * selection when the user picks the item already selected. onTouchEvent records the selection at
 * finger-down, and performClick builds the dialog. The dialog's click handler compares the pick
 * with that record and, on a match, calls AdapterView's selectionChanged through reflection. That
 * method is looked up once for all instances.
 */
package com.fenrodex.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.lang.reflect.Method;

public class MySpinner extends Spinner {

	private Object selectedOnTouch=null;
	private static Method s_pSelectionChangedMethod = null;	
static {
	 // Any failure to find the method becomes a RuntimeException during class initialisation, so
	 // the class cannot load where the method is absent.
	 try {
	       Class<?>[] noparams=new Class[0];
	       s_pSelectionChangedMethod = AdapterView.class.getDeclaredMethod("selectionChanged",noparams);
	       if (s_pSelectionChangedMethod != null) s_pSelectionChangedMethod.setAccessible(true);
	    } catch (Exception e)
	    {
	      throw new RuntimeException(e);
	    }
	}

	

    public MySpinner(Context context)
    {
        super(context);
    }
    public MySpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public MySpinner(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }
    
	
	public void testReflectionForSelectionChanged() 
    {
        try 
        {
             Class<?>[] noparams = new Class[0];
             s_pSelectionChangedMethod.invoke(this, noparams);
        } 
        catch (Exception e)
        {
             e.printStackTrace();
             throw new RuntimeException(e);
        }
   }
	
	@Override
	public boolean onTouchEvent(MotionEvent m) {

		if (m.getAction()==MotionEvent.ACTION_DOWN) {
			// Recorded at finger-down so the dialog handler can tell a repeated choice from a new
			// one. If no touch preceded the click, the value stays null and no forced callback
			// happens.
			selectedOnTouch=getSelectedItem();
		}
		
		return super.onTouchEvent(m);
	}
	
	@Override
	public boolean performClick() {
		boolean handled = false;
		if (!handled)
		{
			handled = true;
			Context context = getContext();
			Adapter adapter = this.getAdapter();
			if (adapter == null)
				return false;
			// Each adapter item is cast to String, so the adapter must hold strings.
			String[] values = new String[adapter.getCount()];
			for (int i = 0; i < adapter.getCount(); i++)
				values[i] = (String) adapter.getItem(i);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (super.getPrompt() != null)
				builder.setTitle(super.getPrompt());
			builder.setSingleChoiceItems(values, this.getSelectedItemPosition(),	new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					
						MySpinner.this.setSelection(which);
						// setSelection with an unchanged position does not notify the listener, so
						// the reflective call forces the item-selected callback for a same-item
						// pick.
						if (getSelectedItem().equals(selectedOnTouch)) testReflectionForSelectionChanged();
						dialog.dismiss();
					   
				}
			});
			builder.show();
		}
		return handled;
	}
}

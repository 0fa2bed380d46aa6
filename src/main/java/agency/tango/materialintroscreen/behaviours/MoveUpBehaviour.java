/*
 * Keeps a LinearLayout above a Snackbar inside a CoordinatorLayout. The coordinator uses
 * layoutDependsOn to link the child to any SnackbarLayout, then calls onDependentViewChanged each
 * time that Snackbar moves.
 */
package agency.tango.materialintroscreen.behaviours;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import android.support.design.widget.CoordinatorLayout;

import android.support.design.widget.Snackbar;

public class MoveUpBehaviour extends CoordinatorLayout.Behavior<LinearLayout>
{

	@SuppressWarnings("unused")
	public MoveUpBehaviour(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency)
	{
		return dependency instanceof Snackbar.SnackbarLayout;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency)
	{
		// The value is clamped to zero or less, so the child only ever moves up. A 48px Snackbar
		// at translation 0 gives -48, and once it has slid down by 48 it gives 0.
		float translationY = Math.min(0f, dependency.getTranslationY() - dependency.getHeight());
		child.setTranslationY(translationY);
		return true;
	}

}

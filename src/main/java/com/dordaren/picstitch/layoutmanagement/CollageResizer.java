/*
 * Toggles a resize mode over a collage. resize() puts a drag button on the bottom-end corner of
 * each eligible container, and resetResizeMode() removes them again. A drag on a button becomes a
 * pixel delta along one axis. That delta goes to resizeCollageContainers, which moves weight from
 * the next sibling to the dragged container and asks the LayoutFormer to redraw. resizeButtonMap
 * links each live button to its container; makeResizeButton fills it and only resetResizeMode
 * empties it.
 */
package com.dordaren.picstitch.layoutmanagement;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.model.CollageLayoutContainer;
import com.dordaren.picstitch.ui.RoundedLayout;
import com.dordaren.picstitch.utils.PSAppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollageResizer
{

	/**
	 * Lower bound that both values from the PSAppUtils minimum-size checks must exceed before a
	 * resize step is applied.
	 */
	public static final float			RESIZE_DELIMITER	= 0.1f;
	private LayoutFormer				layoutFormer;
	private HashMap<Button, CollageLayoutContainer>	resizeButtonMap		= new HashMap<Button, CollageLayoutContainer>();
	private boolean						resizeMode;
	private Context						context;
	private boolean						canResize			= true;

	public CollageResizer(Context context, LayoutFormer layoutFormer)
	{
		this.layoutFormer = layoutFormer;
		this.context = context;
		resizeMode = false;
	}

	/**
	 * Acts as a toggle and returns the new state. If resize mode was on, resetResizeMode turns it
	 * off and false is returned; otherwise buttons are added and true is returned.
	 */
	public boolean resize()
	{
		// resize mode was not active, so enable it
		if (!resetResizeMode())
		{

			List<CollageLayoutContainer> containers = layoutFormer.getContainerList();
			for (CollageLayoutContainer container : containers)
			{
				// The position from lastIndexOf is used to skip the final entry of the container
				// list.
				int id = containers.lastIndexOf(container);
				// container has no children and is not the last one
				if ((!container.isHasChild()) && (id != containers.size() - 1))
				{
					makeResizeButton(container);
				}

				// Edit buttons are removed from every container, eligible or not; resetResizeMode
				// brings them back through refreshEditButtons.
				container.removeEditButton();
			}
			resizeMode = true;
			return resizeMode;
		}
		return resizeMode;
	}

	public boolean resetResizeMode()
	{
		if (resizeMode)
		{
			// Each button is detached from its parent RelativeLayout, and the isResizing flag that
			// makeResizeButton set on its container is cleared.
			for (Map.Entry<Button, CollageLayoutContainer> entry : resizeButtonMap.entrySet())
			{
				Button button = entry.getKey();
				((RelativeLayout) button.getParent()).removeView(button);
				CollageLayoutContainer container = entry.getValue();
				if (container != null)
				{
					container.isResizing = false;
				}
			}
			resizeButtonMap.clear();
			resizeMode = false;
			layoutFormer.refreshEditButtons();
			return true;
		}
		return false;
	}

	private void makeResizeButton(CollageLayoutContainer container)
	{
		RoundedLayout layout = container.getLayout();
		final Button resizeButton = new Button(context);
		resizeButtonMap.put(resizeButton, container);
		container.isResizing = true;
		resizeButton.setId(layout.getId());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PSAppUtils.calculateScaledValue(75),
				PSAppUtils.calculateScaledValue(75));
		// The margin is a fifth of the RoundedLayout radius, then scaled; a radius of 50 gives
		// calculateScaledValue(10).
		int margin = PSAppUtils.calculateScaledValue((int) (RoundedLayout.getRadius() / 5D));
		params.setMargins(0, 0, margin, margin);
		params.addRule(RelativeLayout.ALIGN_PARENT_END);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(resizeButton, params);

		// The icon shows the drag axis. For a container that is last among its siblings, the axis
		// comes from the parent of its root ancestor; otherwise it comes from its own parent. A
		// vertical parent gets the plain icon and a horizontal one gets the rotated icon.
		List<CollageLayoutContainer> siblings = container.getParent().getChildren();
		boolean last = siblings.get(siblings.size() - 1) == container;
		if (last){
			boolean independent = getRootParent(container).getParent().isVertical();
			if (independent){
				resizeButton.setBackgroundResource(R.drawable.ic_drag_to_resize);
			}else{
				resizeButton.setBackgroundResource(R.drawable.ic_drag_to_resize_rotate);
			}
		}else
		{
			boolean vertical = container.getParent().isVertical();
			if (!vertical){
				resizeButton.setBackgroundResource(R.drawable.ic_drag_to_resize_rotate);
			}else{
				resizeButton.setBackgroundResource(R.drawable.ic_drag_to_resize);
			}
		}

		resizeButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				CollageLayoutContainer container = resizeButtonMap.get(v);
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// Only move events resize, and they act on the root ancestor: a container that
					// is its parent's last child passes the drag up to its parent.
					CollageLayoutContainer rootParent = getRootParent(container);
					boolean isVertical = rootParent.getParent().isVertical();
					if (rootParent == container) {
						isVertical = container.getParent().isVertical();
					}

					boolean resizeDirectionVertical = isVertical;
					// When the root ancestor is itself a last child whose orientation differs from
					// its parent's, the drag axis is flipped.
					if (isLastContainer(rootParent) && (rootParent.isVertical() != rootParent.getParent().isVertical()))
					{
						resizeDirectionVertical = !isVertical;
					}
					int deltaX = 0;
					int deltaY = 0;
					if (resizeDirectionVertical)
					{
						// MotionEvent coordinates are relative to the button, so the finger's
						// offset from the button's corner is the step. Returning true consumes
						// every event.
						deltaY = Math.round(event.getY());
					}
					else
					{
						deltaX = Math.round(event.getX());
					}
					resizeCollageContainers(rootParent, deltaX, deltaY);
				}
				return true;
			}
		});
	}
	
	
	/**
	 * Climbs while the node has a parent and is the last of its parent's children. The parent
	 * check comes first because isLastContainer reads the parent's children.
	 */
	public CollageLayoutContainer getRootParent(CollageLayoutContainer collageLayoutContainer){
		if (collageLayoutContainer.getParent() != null && isLastContainer(collageLayoutContainer))
			return getRootParent(collageLayoutContainer.getParent());
		
		return collageLayoutContainer;
	}
	
	public boolean isLastContainer(CollageLayoutContainer container){
		List<CollageLayoutContainer> siblings = container.getParent().getChildren();
		return (siblings.get(siblings.size() - 1) == container);
	}
	
	/**
	 * Trades weight between the container and its next sibling, so the container must not be its
	 * parent's last child. Example: parent width 1000 and deltaX 50 give deltaRatio 0.05, so
	 * weights 0.5 and 0.5 become 0.55 and 0.45 and their sum is kept. The layout is redrawn only
	 * if a step was applied.
	 */
	public void resizeCollageContainers(CollageLayoutContainer container, int deltaX, int deltaY){
		CollageLayoutContainer parent = container.getParent();
		
		int containerIndex = parent.getChildren().indexOf(container);
		CollageLayoutContainer opposite = parent.getChildren().get(containerIndex + 1);
		boolean shouldUpdate = false;
		float heightRatioAbs = PSAppUtils.getAbsoluteParentHeightWeight(container);
		float widthRatioAbs = PSAppUtils.getAbsoluteParentWidthWeight(container);
		
		// resize width
		if ((deltaX != 0))
		{
			float deltaRatio = deltaX / (float) parent.getWidth();
			// count future ratio
			float newContainerRatio = container.getWidthWeight() + deltaRatio;
			float newOppositeRatio = opposite.getWidthWeight() - deltaRatio;
			float containerMinValue = PSAppUtils.calculateMinWidthAbsValue(container, newContainerRatio * widthRatioAbs);
			float oppositeMinValue = PSAppUtils.calculateMinWidthAbsValue(opposite, newOppositeRatio * widthRatioAbs);
			// Both containers must stay above RESIZE_DELIMITER; otherwise the step is dropped and
			// neither weight changes.
			if ((containerMinValue > RESIZE_DELIMITER) && (oppositeMinValue > RESIZE_DELIMITER))
			{
				shouldUpdate = true;
				container.setWidthWeight(newContainerRatio);
				opposite.setWidthWeight(newOppositeRatio);
			}
		}

		// resize height
		if ((deltaY != 0))
		{
			float deltaRatio = deltaY / (float) parent.getHeight();
			// count future ratio
			float newContainerRatio = container.getHeightWeight() + deltaRatio;
			float newOppositeRatio = opposite.getHeightWeight() - deltaRatio;
			float containerMinValue = PSAppUtils.calculateMinHeightAbsValue(container, newContainerRatio * heightRatioAbs);
			float oppositeMinValue = PSAppUtils.calculateMinHeightAbsValue(opposite, newOppositeRatio * heightRatioAbs);
			if ((containerMinValue > RESIZE_DELIMITER) && (oppositeMinValue > RESIZE_DELIMITER))
			{
				shouldUpdate = true;
				container.setHeightWeight(newContainerRatio);
				opposite.setHeightWeight(newOppositeRatio);
			}
		}
		if (shouldUpdate)
			layoutFormer.updateLayout();
	}
	
	public boolean isResizeMode()
	{
		return resizeMode;
	}

	/**
	 * Sets only the flag; no buttons are added or removed.
	 */
	public void setResizeMode(boolean resizeMode)
	{
		this.resizeMode = resizeMode;
	}

	public LayoutFormer getLayoutFormer()
	{
		return layoutFormer;
	}

	public void setLayoutFormer(LayoutFormer layoutFormer)
	{
		this.layoutFormer = layoutFormer;
	}
}

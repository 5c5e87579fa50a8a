/*
 * Debug overlay that draws the circle and square shapes of every physics body in black. It
 * converts world metres to screen pixels with PTM_RATIO and a scale, shifts by the main layout's
 * origin and flips y so the engine's upward axis points up on screen. It keeps the caller's body
 * list, so bodies added to it later are drawn too.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;

import java.util.List;

@SuppressLint("ViewConstructor")
public class PhysicsDebugView extends View
{
	// CONSTANTS
	public static final String TAG = "PhysicsDebugView";
	/**
	 * Fifty pixels per metre; MTP_RATIO is its inverse and turns pixel deltas back into metres for
	 * PhysicsDragBody.
	 */
	public static final float PTM_RATIO = 50.0f;
	public static final float MTP_RATIO = 0.02f;
			
	private final List<PhysicsBody> _bodyList;

	// VARIABLES	
	private Constants.Rect _posOfTheMainLayout;
	/**
	 * Multiplies the metre-to-pixel conversion as well as shape offsets and circle sizes; starts
	 * at 1.
	 */
	private float _scale;
	private Paint _paint;
	
	public PhysicsDebugView(Context context, List<PhysicsBody> bodyList, Constants.Rect posOfTheMainLayout)
	{
		super(context);
		
		_bodyList = bodyList;
		_posOfTheMainLayout = posOfTheMainLayout;
		_paint = new Paint();	
		_scale = 1.0f;		
		setWillNotDraw(false);
	}
	
	public void setScale(float scale)
	{
		_scale = scale;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		_paint.setColor(Color.BLACK);
		
		for (PhysicsBody body : _bodyList)
		{
			if(body.getBody() != null)
			{
				for (PhysicsShape shape : body.getShapeList())
				{
					if (shape.getType() != null)
					{		
						switch (shape.getType())
						{							
							case CIRCLE:
							{					
								canvas.save(Canvas.MATRIX_SAVE_FLAG);
								// Rotates about the body centre in screen space by the radian
								// angle, turned into degrees and negated for the flipped y axis;
								// with pos (2, -3), scale 1 and origin (0, 0) the pivot is (100,
								// 150).
								canvas.rotate(-(float)(body.getAngle() * 180 / Math.PI), 
										(float) (body.getPos().x * _scale * PTM_RATIO - _posOfTheMainLayout.origin.x),
										(float) - (body.getPos().y * _scale * PTM_RATIO + _posOfTheMainLayout.origin.y));

								// Radius is half of sizeCircle times scale, so a size of 40 at
								// scale 1 draws a circle of radius 20 pixels.
								canvas.drawCircle((float) (body.getPos().x * _scale * PTM_RATIO + shape.getOffset().x * _scale - _posOfTheMainLayout.origin.x),
										(float) - (body.getPos().y * _scale * PTM_RATIO + shape.getOffset().y * _scale + _posOfTheMainLayout.origin.y), 
										shape.getSizeCircle() * _scale / 2,  _paint);

								canvas.restore();
							}
							break;
							case SQUARE:
							{
								if (shape.getSizeSquare() != null)
								{
									canvas.save(Canvas.MATRIX_SAVE_FLAG);
									canvas.rotate(-(float)(body.getAngle() * 180 / Math.PI), 
											(float) (body.getPos().x * _scale * PTM_RATIO - _posOfTheMainLayout.origin.x),
											(float) - (body.getPos().y * _scale * PTM_RATIO + _posOfTheMainLayout.origin.y));
									
									canvas.drawRect((int)(body.getPos().x * _scale * PTM_RATIO - shape.getSizeSquare().width/2D - _posOfTheMainLayout.origin.x + shape.getOffset().x * _scale),
										(int) - (body.getPos().y * _scale * PTM_RATIO - shape.getSizeSquare().height/2D + _posOfTheMainLayout.origin.y + shape.getOffset().y * _scale), 
										(int)(body.getPos().x * _scale * PTM_RATIO + shape.getSizeSquare().width/2D - _posOfTheMainLayout.origin.x + shape.getOffset().x * _scale),
										(int) - (body.getPos().y * _scale * PTM_RATIO + shape.getSizeSquare().height/2D + _posOfTheMainLayout.origin.y + shape.getOffset().y * _scale),
										_paint);
									
									canvas.restore();
								}
							
							}
							break;
							default:
								break;								
						}
					}				
				}
			}
		}
		
		// Requests another pass, so the overlay keeps redrawing while shown.
		invalidate();
	}
}

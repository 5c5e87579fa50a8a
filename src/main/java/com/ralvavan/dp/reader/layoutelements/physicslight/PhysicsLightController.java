/*
 * Drives a JBox2D world for a page of layout elements and mirrors body motion onto those elements.
 * setTimerPaused(false) schedules a Timer that calls stepWorld every timerPeriod ms. Each call
 * advances the world on the timer thread, copies every body's position and angle into its
 * PhysicsBody and may start the grow/shrink pulse. It then posts updateRunnable to the handler,
 * which moves and rotates the elements and dispatches fulfilled collision actions. World units are
 * pixels times 0.02, so elements are placed at body position times 50 times scale, with y negated.
 * The world, touchedBody and the flags are shared by the timer thread, the handler and callers
 * such as BodyTouchListener.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.utils.SafeHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public final class PhysicsLightController
{
	/**
	 * Never assigned in this class; while it is null, setTimerPaused(false) schedules nothing and
	 * stepWorld does nothing.
	 */
	World                         world;
	/**
	 * Holds the last value passed to setTimerPaused, so it is true while the timer is stopped.
	 */
	private boolean               running     = true;
	/**
	 * Used to move view work off the Timer thread: updateRunnable and GrowAnimationRunnable are
	 * posted here.
	 */
	final Handler                 handler;
	/**
	 * Both animations are built only when the start bounce size is not 1; otherwise they stay
	 * null, and stepWorld and release check for that.
	 */
	Animation                     growAnimation;
	Animation                     shrinkAnimation;
	/**
	 * False from construction and never set in this class; it gates starting the pulse in
	 * stepWorld and continuing it in both animation listeners.
	 */
	boolean                       animationEnabled;
	LEPhysicsLight                listener;
	/**
	 * Keyed by a body's image id and also looked up by a compound shape's frame id.
	 */
	HashMap<String, LayoutElement<?>>      elements;
	LEPhysicsLightDescription     description;
	/**
	 * Set by BodyTouchListener on touch and cleared by restartWorld; applyFling, stopDraggedBody
	 * and resetDragBody act only when it is non-null.
	 */
	PhysicsBody                   touchedBody;
	/**
	 * True after construction and after reset; reset touches the world only while this is false.
	 */
	boolean                       paused;
	PointF                        accelerometerVector;
	private Timer                 timer;
	/**
	 * Set by applyFling in drag-and-drop mode and cleared by reset and restartWorld; while true,
	 * no grow animation starts and the pulse loop stops.
	 */
	boolean                       dragging;
	/**
	 * Extra factor on the 50x world-to-pixel conversion in updateRunnable; restartWorld sets it
	 * back to 1.0.
	 */
	Double                        scale;
	private boolean               tapEnabled;
	PhysicsCollisionListener      collisionState;
	/**
	 * Timer period in milliseconds, chosen once in the constructor.
	 */
	private long                  timerPeriod;

	/**
	 * Constructor
	 * 
	 * @param description
	 * @param elements
	 * @param listener
	 *            the LEPhysicsLight
	 */
	public PhysicsLightController(final LEPhysicsLightDescription description,
	        final HashMap<String, LayoutElement<?>> elements, final LEPhysicsLight listener)
	{
		this.animationEnabled = false;
		this.dragging = false;
		this.listener = listener;
		this.elements = elements;
		this.handler = SafeHandler.getInstance().createHandler();
		this.description = description;

		// For a bounce size of 1.2, grow scales from 1 to 1.2 and shrink from 1.2 back to 1, both
		// about the element's centre.
		if (this.description.getStartBounceSize() != 1)
		{
			this.shrinkAnimation = new ScaleAnimation(this.description.getStartBounceSize(), 1, this.description
			        .getStartBounceSize(), 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			this.growAnimation = new ScaleAnimation(1, this.description.getStartBounceSize(), 1, this.description
			        .getStartBounceSize(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}

		this.accelerometerVector = new PointF();

		// The controller starts paused, so reset does not touch the world until something clears
		// this flag.
		this.paused = true;

		this.timer = new Timer();
		this.scale = 1.0;
		tapEnabled = false;

		this.collisionState = new PhysicsCollisionListener(this.description.getCollisionList());
		// Free physics ticks every 6 ms and drag-and-drop every 33 ms; stepWorld pairs these with
		// steps of 1/130 s and about 1/30 s.
		if (!this.description.isDragNDrop())
		{
			this.timerPeriod = 6;
		}
		else
		{
			this.timerPeriod = 33;
		}

	}

	/**
	 * Runs on the handler after every step and is removed in release. An exception ends the
	 * current pass silently, and the next step posts it again.
	 */
	private Runnable updateRunnable = new Runnable()
	{
		/**
		 * This Method apply the new position to the element who are rattached to a body.
		 * Position is calculate with body position multiply by 50 to get back a correct size (x50 when size create PhysicsBodies)
		 */
		public final void run()
		{

			try
			{
				// CheckPosition Onbjects
				for (PhysicsBody body : description.getBodyList())
				{
					// Bodies without an element, a position or element bounds are skipped.
					LayoutElement<?> element = elements.get(body.getIdImg());
					if (element == null || body.getPos() == null || element.getBounds() == null)
					{
						continue;
					}

					// Disabled or static bodies, and non-draggable bodies in drag-and-drop mode,
					// are not placed from the simulated position.
					if (!body.isEnable() || body.isStatic() || description.isDragNDrop() && !body.isDraggable())
					{
						if (description.isDragNDrop() && !body.isDraggable())
						{
							// A non-draggable body follows its element instead. The element centre
							// becomes the body position in pixels with y negated: origin (100,40)
							// and size 60x20 give (130,-50). The body is then moved to 0.02 times
							// that, (2.6,-1.0).
							body.setPos(new PointF((float) (element.getBounds().origin.x + element.getBounds().size.width / 2),
							        -(float) (element.getBounds().origin.y + element.getBounds().size.height / 2)));
							body.setPosCurrent(body.getPos());
							body.setSize(new Point((int) element.getBounds().size.width, (int) element.getBounds().size.height));
							// For a disabled body, pos gets a random value from 1 to 3 on both
							// axes, while posCurrent keeps the element centre used for the
							// transform below.
							if (!body.isEnable())
							{
								float px = (float) Math.random() * 2 + 1;
								body.setPosCurrent(body.getPos());
								body.setPos(new PointF(px, px));
							}
							body.getBody().setTransform(new Vec2(body.getPosCurrent().x * 0.02f, body.getPosCurrent().y * 0.02f), body.getBody().getAngle());
						}
						else
						{
							// Other disabled or static bodies place the element from posCurrent.
							// With (2.6,-1.0), scale 1 and a 60x20 element, x = 130-30 = 100 and y
							// = 50-10 = 40.
							element.setBounds(new Constants.Rect(
							        body.getPosCurrent().x * 50 * PhysicsLightController.this.scale - element.getBounds().size.width / 2,
							        -(body.getPosCurrent().y * 50 * PhysicsLightController.this.scale)
							                - element.getBounds().size.height / 2, element.getBounds().size.width,
							        element.getBounds().size.height));
							// Body angles are in radians and view rotation is in degrees.
							applyRotation(element, body, (float) (body.getAngle() * 180 / Math.PI));
						}
						continue;
					}
					if (body.getPos() == null || element.getBounds() == null)
					{
						continue;
					}

					// Dynamic bodies centre the element on pos times 50 times scale, with y
					// negated and the size kept.
					element.setBounds(new Constants.Rect(body.getPos().x * 50 * PhysicsLightController.this.scale - element.getBounds().size.width / 2,
					        -(body.getPos().y * 50 * PhysicsLightController.this.scale) - element.getBounds().size.height / 2, element
					                .getBounds().size.width, element.getBounds().size.height));
					applyRotation(element, body, (float) (body.getAngle() * 180 / Math.PI));

				}

				// Contact and contactEnd actions dispatch whenever they are fulfilled.
				// TouchUpInside dispatches only in tap mode, when ignoreContacts is set. Clearing
				// the flag afterwards makes each fulfilment dispatch once.
				if (PhysicsLightController.this.description.getCollisionList() != null)
				{
					for (PhysicsCollisionAction action : PhysicsLightController.this.description.getCollisionList())
					{
						if (action.isFulfiled() && PhysicsLightController.this.listener != null
						        && (action.getCollisionType().equals("contact") || action.getCollisionType().equals("contactEnd")))
						{
							PhysicsLightController.this.listener.dispatchActions(PhysicsLightController.this.description.getAction()
							        .getAveActionsList(action));
							action.setFulfiled(false);
						}
						else if (action.isFulfiled() && PhysicsLightController.this.listener != null
						        && action.getCollisionType().equals("TouchUpInside") && PhysicsLightController.this.collisionState.ignoreContacts)
						{
							PhysicsLightController.this.listener.dispatchActions(PhysicsLightController.this.description.getAction()
							        .getAveActionsList(action));
							action.setFulfiled(false);
						}

					}
				}
			}
			catch (Exception e)
			{
			}

		}
	};

	/**
	 * This Method active or desactive the tap Event (enabling collision event)
	 * 
	 * @param b
	 */
	public final void setTapEnabled(boolean b)
	{
		// Tap mode makes collisionState ignore contacts. It also decides whether applyFling sets a
		// velocity and whether stopDraggedBody and resetDragBody act.
		tapEnabled = b;
		if (tapEnabled)
		{
			collisionState.ignoreContacts = true;
		}
		else
		{
			collisionState.ignoreContacts = false;
		}
	}

	/**
	 * This Method create a FixtureDef of a Circle Shape
	 * 
	 * @param physicsShape
	 * @param element
	 * @return FixtureDef of circle
	 */
	public final FixtureDef createCircleFixture(final PhysicsShape physicsShape, final LayoutElement<?> element, final PhysicsBody body)
	{
		// A plain circle takes the smaller side of the element as its diameter and sits at the
		// body centre; an 80x50 element gives diameter 50.
		if (!physicsShape.getIsCompound())
		{
			if (element.getBounds().size.width <= element.getBounds().size.height)
			{
				physicsShape.setSizeCircle((float) element.getBounds().size.width);
			}
			else if (element.getBounds().size.height <= element.getBounds().size.width)
			{
				physicsShape.setSizeCircle((float) element.getBounds().size.height);
			}
			physicsShape.setOffset(new PointF(0, 0));

		}
		else
		{

			// A compound circle is sized from the frame element and returns null when no frame
			// exists. Its offset is the frame centre relative to posCurrent: origin (120,30), size
			// 40x40 and posCurrent (130,-50) give offset (10,0).
			LayoutElement<?> elementFrame = this.elements.get(physicsShape.getIdFrame());
			if (elementFrame == null)
			{
				return null;
			}

			if (elementFrame.getBounds().size.width <= elementFrame.getBounds().size.height)
			{
				physicsShape.setSizeCircle((float) elementFrame.getBounds().size.width);
				physicsShape.setOffset(new PointF((float) (elementFrame.getBounds().origin.x + elementFrame.getBounds().size.width / 2 - body
				        .getPosCurrent().x), (float) -(elementFrame.getBounds().origin.y + elementFrame.getBounds().size.height / 2 + body
				        .getPosCurrent().y)));
			}
			else if (elementFrame.getBounds().size.height <= elementFrame.getBounds().size.width)
			{
				physicsShape.setSizeCircle((float) elementFrame.getBounds().size.height);
				physicsShape.setOffset(new PointF((float) (elementFrame.getBounds().origin.x + elementFrame.getBounds().size.width / 2 - body
				        .getPosCurrent().x), (float) -(elementFrame.getBounds().origin.y + elementFrame.getBounds().size.height / 2 + body
				        .getPosCurrent().y)));
			}

		}

		final CircleShape blockShape = new CircleShape();
		// Halving the diameter and applying 0.02 gives world units: diameter 50 becomes radius
		// 0.5.
		blockShape.m_radius = ((physicsShape.getSizeCircle() / 2) * 0.02f);
		blockShape.m_p.set(physicsShape.getOffset().x * 0.02f, physicsShape.getOffset().y * 0.02f);

		final FixtureDef fd = new FixtureDef();
		fd.shape = blockShape;
		fd.density = physicsShape.getDensity();
		fd.friction = physicsShape.getFriction();
		fd.restitution = physicsShape.getElasticity();
		fd.isSensor = physicsShape.getIsSensor();
		// Maze mode keeps the default collision filter. Otherwise the body's collision type is the
		// category and its filter list is the mask.
		if (!this.description.isMaze())
		{
			fd.filter.maskBits = body.getFilterList();
			fd.filter.categoryBits = body.getCollisionType();
		}

		return fd;
	}

	/**
	 * This Method create a FixtureDef of a Box Shape
	 * 
	 * @param physicsShape
	 * @param element
	 * @return FixtureDef of polygon
	 */
	public final FixtureDef createBoxFixture(final PhysicsShape physicsShape, final LayoutElement<?> element, final PhysicsBody body)
	{
		// Returns null when no element is given or a compound frame is missing.
		FixtureDef fd = null;

		if (element != null)
		{

			if (!physicsShape.getIsCompound())
			{

				// A plain box takes the element's full size and is centred on the body; compound
				// boxes use the frame offset computed as in createCircleFixture.
				physicsShape.setSizeSquare(element.getBounds().size);
				physicsShape.setOffset(new PointF(0, 0));

			}
			else
			{
				LayoutElement<?> elementFrame = this.elements.get(physicsShape.getIdFrame());
				if (elementFrame == null)
				{
					return null;
				}

				physicsShape.setSizeSquare(elementFrame.getBounds().size);
				physicsShape.setOffset(new PointF((float) (elementFrame.getBounds().origin.x + elementFrame.getBounds().size.width / 2 - body
				        .getPosCurrent().x), (float) -(elementFrame.getBounds().origin.y + elementFrame.getBounds().size.height / 2 + body
				        .getPosCurrent().y)));
			}

			final PolygonShape shape = new PolygonShape();
			final Vec2 center = new Vec2(physicsShape.getOffset().x * 0.02f, physicsShape.getOffset().y
			        * 0.02f);
			// setAsBox takes half extents: 100x40 pixels becomes 2.0x0.8 world units, passed as
			// 1.0 and 0.4.
			shape.setAsBox((float) (physicsShape.getSizeSquare().width * 0.02f) / 2.0f, (float) (physicsShape
			        .getSizeSquare().height * 0.02f) / 2.0f, center, 0.0f);

			fd = new FixtureDef();
			fd.shape = shape;
			fd.density = physicsShape.getDensity();
			fd.friction = physicsShape.getFriction();
			fd.restitution = physicsShape.getElasticity();
			fd.isSensor = physicsShape.getIsSensor();
			if (!this.description.isMaze())
			{
				fd.filter.categoryBits = body.getCollisionType();
				fd.filter.maskBits = body.getFilterList();
			}
		}
		return fd;
	}

	public final void setTimerPaused(final boolean timerPaused)
	{
		// A cancelled java.util.Timer cannot be rescheduled, so resuming always builds a new one.
		// Resuming while world is null starts nothing but still records the unpaused state.
		if (timerPaused)
		{
			this.timer.cancel();
			this.timer.purge();
		}
		else if (this.world != null)
		{
			this.timer = new Timer();
			// Fixed-rate schedule with no initial delay; each tick runs stepWorld on the Timer's
			// background thread.
			this.timer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				/**
				 * Function Run will take off each Timerstep to refresh world
				 */
				public void run()
				{
					stepWorld();

				}
			}, 0, this.timerPeriod);

		}

		this.running = timerPaused;
	}

	/**
	 * * This Method refresh the world
	 */
	final synchronized void stepWorld()
	{
		// Synchronized with setBodyEnabled and restartWorld, so body edits never interleave with a
		// step.
		if (this.world != null)
		{
			final float dt = !this.description.isDragNDrop() ? 0.0076923077f : 0.0333333335f;
			try
			{
				// Uses 8 velocity and 3 position iterations; a failing step is ignored and the
				// copy below still runs.
				this.world.step(dt, 8, 3);
			}
			catch (Exception e)
			{
			}

			Body body = this.world.getBodyList();
			PhysicsBody pbody = new PhysicsBody();
			// Gravity set after the step only affects the next step.
			if (this.description.getAccelerometer())
			{
				// Apply the accelerometer vector to the world
				this.world.setGravity(new Vec2(this.accelerometerVector.x, this.accelerometerVector.y));
			}
			while (body != null)
			{
				// Only bodies carrying a PhysicsBody are mirrored; pos and angle stay in world
				// units and radians here.
				if (body.m_userData != null)
				{
					pbody = (PhysicsBody) body.m_userData;
					pbody.setPos(new PointF(body.m_xf.p.x, body.m_xf.p.y));
					pbody.setAngle(body.m_sweep.a);
					if (this.description.isDragNDrop() && pbody.isDraggable() && this.animationEnabled)
					{
						String idImg = pbody.getIdImg();
						// A draggable body may have no element under its image id.
						final LayoutElement<?> le = this.elements.get(idImg);
						// The pulse starts only for a shown element with no current animation, and
						// only when both animations exist. The shared animations get new listeners
						// each time, so the latest element's listeners replace earlier ones.
						if (le != null && le.getAnimation() == null && this.growAnimation != null && this.shrinkAnimation != null && le.isShown())
						{
							this.growAnimation.setDuration(900);
							this.shrinkAnimation.setDuration(900);
							this.shrinkAnimation.setFillAfter(true);
							this.shrinkAnimation.setFillEnabled(true);

							this.growAnimation.setAnimationListener(new GrowAnimationListener(this, le));
							// Posted because views must not be animated from the timer thread.
							this.handler.post(new GrowAnimationRunnable(this, le));

							this.shrinkAnimation.setAnimationListener(new ShrinkAnimationListener(this, le));
						}
					}

				}
				body = body.m_next;
			}

			// Posted once per step, so element updates follow the timer rate.
			this.handler.post(this.updateRunnable);
		}
	}

	@SuppressLint("NewApi")
	/**
	 * This Method Apply rotation to a View
	 * @param le
	 *          element to rotate
	 * @param pbody
	 *          body whose previous angle is stored
	 * @param angle
	 *          angle in degrees
	 */
	public final void applyRotation(final LayoutElement<?> le, final PhysicsBody pbody, final float angle)
	{
		// Rotation is applied only outside drag-and-drop mode and only where View.setRotation
		// exists. The angle is negated because the y axis is flipped between world and view.
		if (!this.description.isDragNDrop() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			le.setPivotX((float) (le.getBounds().size.width / 2));
			le.setPivotY((float) (le.getBounds().size.height / 2));
			le.setRotation(-angle);
			pbody.setPreviousAngle(angle);
		}
	}

	/**
	 * Cancel animations and stop timer
	 * 
	 */
	public final void release()
	{
		// Stops both animations, the timer and any pending element update; callers must build a
		// new timer through setTimerPaused to run again.
		if (this.shrinkAnimation != null)
		{
			this.shrinkAnimation.cancel();
		}
		if (this.growAnimation != null)
		{
			this.growAnimation.cancel();
		}
		this.timer.purge();
		this.timer.cancel();
		this.handler.removeCallbacks(this.updateRunnable);

	}

	/**
	 * Clear the world forces and destroy the first body of the world
	 * 
	 */
	public final void reset()
	{
		if (!this.paused)
		{
			// When not paused, world must be set. The loop runs once because its update sets body
			// to null, destroying only the head of the body list.
			Body bodyList = this.world.getBodyList();

			this.world.clearForces();

			for (Body body = this.world.getBodyList(); body != null; body = null)
			{
				this.world.destroyBody(body);
				body.m_userData = null;
				bodyList = body;
			}
			bodyList = bodyList.m_next;
		}
		// Leaves the controller paused and not dragging whichever branch ran.
		this.paused = true;
		this.dragging = false;
	}

	/**
	 * This Method set a linearVelocity to the Object in order to apply fling
	 * 
	 * @param velocity
	 *          to apply
	 */
	public final void applyFling(final PointF velocity)
	{
		if (this.touchedBody != null)
		{
			// In tap mode the fling moves nothing; otherwise x is negated, so velocity (300,200)
			// becomes (-300,200).
			if (!this.tapEnabled)
			{
				this.collisionState.dragEnabled = true;
				this.touchedBody.getBody().setLinearVelocity(new Vec2(-velocity.x, velocity.y));
			}

			if (this.description.isDragNDrop())
			{
				// Setting dragging stops the pulse. The element for touchedBody must exist in
				// elements, and its animation is cleared unless a visibility animation is running.
				this.dragging = true;
				if (!this.elements.get(this.touchedBody.getIdImg()).visibilityAnimating)
				{
					this.elements.get(this.touchedBody.getIdImg()).setAnimation(null);
				}
			}
		}
	}

	/**
	 * This Method stop the Object touched and block it, used when touch up is called (Collision Event)
	 */
	public final void stopDraggedBody()
	{
		// Acts only in tap mode and, unlike resetDragBody, skips droppable bodies; the body is
		// stopped but kept awake.
		if (this.touchedBody != null && !this.touchedBody.isDropable() && this.tapEnabled)
		{
			this.touchedBody.getBody().setLinearVelocity(new Vec2(0, 0));
			this.touchedBody.getBody().setAwake(true);
		}
	}

	/**
	 * This Method stop the Object touched, used when touch up is called (Collision Event)
	 */
	public final void resetDragBody()
	{
		if (this.touchedBody != null && this.tapEnabled)
		{
			this.touchedBody.getBody().setLinearVelocity(new Vec2(0, 0));
			this.touchedBody.getBody().setAwake(true);
		}
	}

	/**
	 * This Method active or Desactive body, if true then the body is put back at its current position and activated, if false the body
	 * is moved to a random position and deactivated
	 * 
	 * @param bodyId
	 * @param enable
	 */
	public final synchronized void setBodyEnabled(final String bodyId, final boolean enable)
	{
		// Every body whose name equals bodyId is changed, and each body name must be non-null.
		if (enable)
		{
			// Replace body with value
			PhysicsBody pb;
			for (Iterator<PhysicsBody> iterator = this.description.getBodyList().iterator(); iterator.hasNext();)
			{
				pb = iterator.next();
				if (pb.getBodyName().equals(bodyId) && pb.getBody() != null)
				{
					// posCurrent is used directly as world units, so it must already be scaled;
					// restartWorld and the disable branch store it that way.
					Vec2 v = new Vec2(pb.getPosCurrent().x, pb.getPosCurrent().y);
					pb.getBody().setTransform(v, pb.getBody().getAngle());
					pb.getBody().setActive(true);
					pb.getBody().setAwake(true);
					pb.getBody().setLinearVelocity(new Vec2(0, 0));
					pb.setEnable(true);
				}
			}
		}
		else
		{
			// Move the body to a random position and deactivate it

			for (Iterator<PhysicsBody> iterator = this.description.getBodyList().iterator(); iterator.hasNext();)
			{
				PhysicsBody pb = iterator.next();
				if (pb.getBodyName().equals(bodyId) && pb.getBody() != null)
				{
					// The last simulated position is kept so the body can return there. The body
					// is parked at a random x in [0,3) and y in [1,4), inactive and asleep.
					pb.setPosCurrent(pb.getPos());
					Vec2 v = new Vec2((float) (Math.random() * 3), (float) (Math.random() * 3 + 1));
					pb.getBody().setTransform(v, pb.getBody().getAngle());
					pb.getBody().setActive(false);
					pb.getBody().setAwake(false);
					pb.setEnable(false);
				}
			}

		}

	}

	/**
	 * This Method replace all bodies at their origin position and re-enable the disabled ones
	 */
	public final synchronized void restartWorld()
	{
		this.dragging = false;
		this.scale = 1.0;
		PhysicsBody pbody;
		// Replace body with value
		for (Iterator<PhysicsBody> iterator = this.description.getBodyList().iterator(); iterator.hasNext();)
		{
			pbody = iterator.next();
			// Bodies without a Body and the world body are left alone.
			if (pbody.getBody() == null || pbody.getIdBody() == this.description.getIdWorld())
			{
				continue;
			}

			// Bodies that started enabled but are now disabled get their origin, scaled by 0.02,
			// as posCurrent and are re-enabled there. This relies on the monitor being reentrant,
			// since setBodyEnabled is also synchronized.
			if (pbody.isWasEnable() && !pbody.isEnable())
			{
				pbody.setPosCurrent(new PointF(pbody.getPosOrigin().x * 0.02f, pbody.getPosOrigin().y
				        * 0.02f));
				setBodyEnabled(pbody.getBodyName(), true);
			}
			else
			{
				// The rest stop and jump to their origin: (200,-100) becomes (4,-2).
				try
				{
					pbody.getBody().setLinearVelocity(new Vec2());
					pbody.getBody().setTransform(new Vec2(pbody.getPosOrigin().x * 0.02f, pbody.getPosOrigin().y
						        * 0.02f), pbody.getBody().getAngle());
				}
				catch(ArrayIndexOutOfBoundsException iobe)
				{
					
				}
			}
		}

		// One immediate step refreshes the PhysicsBody positions and posts an element update
		// without waiting for the timer.
		this.stepWorld();

		this.touchedBody = null;

	}

}

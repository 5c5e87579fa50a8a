/*
 * Runs a JBox2D rigid-body simulation for a page element, turning sibling layout elements into
 * physics bodies. onLoad builds a PhysicsLightController from the element's description and the
 * parent container's children, and every later callback dereferences it, so onLoad must run first.
 * onStartContent starts a background thread that runs simulationTask. That task builds the world,
 * encloses the world element in four static walls, creates one body per described PhysicsBody,
 * then enables animation and marks the element Loaded. Accelerometer readings feed the
 * controller's accelerometerVector, onPause interrupts the build thread, and generic actions
 * enable or disable bodies through onResult.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.dp.reader.engine.AccelerometerListener;
import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsDebugView;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.List;
import java.util.Map;

/**
 * Acts as its own accelerometer listener and as the receiver of results from the generic actions
 * it starts in onViewAction.
 */
public class LEPhysicsLight extends LayoutElement<LEPhysicsLightDescription> implements SensorEventListener, GenActionListener<Map<String, String>> {
    /**
     * Controller shared between the UI thread and the simulation-building thread; it holds the
     * description, the sibling elements by id, the JBox2D world and a handler for posting view
     * updates.
     */
    private PhysicsLightController physicsWorld;
    /**
     * A new thread is created on every onStartContent; only the most recent one can be interrupted
     * by onPause.
     */
    private Thread simulationThread;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private PhysicsDebugView debugView;
    private PhysicsLightGestureHandler wellListener;
    /**
     * Allocated in onStartContent before the sensor listener is registered, so onSensorChanged
     * always finds it non-null; the same instance is handed to the controller on every reading.
     */
    private PointF gravity;
    private Runnable simulationTask = new Runnable() {
        @Override
        public final void run() {
            LEPhysicsLight.this.physicsWorld.paused = false;
            // The description's gravity is negated because world y points up while screen y points
            // down, so a gravity of 10 gives the vector (0, -10).
            Vec2 worldBounds = new Vec2(0.0F, -LEPhysicsLight.this.physicsWorld.description.getGravity());
            LEPhysicsLight.this.physicsWorld.world = new World(worldBounds);
            LEPhysicsLight.this.physicsWorld.world.setWarmStarting(true);
            // Disable sleeping and wake up every body already in the world
            World world = LEPhysicsLight.this.physicsWorld.world;
            // setSleepingAllowed is applied only when sleeping is currently allowed, and the
            // wake-up loop runs only once the change has taken effect.
            if (world.isSleepingAllowed()) {
                world.setSleepingAllowed(false);
                if (!world.isSleepingAllowed()) {
                    for (Body sleepingBody = world.getBodyList(); sleepingBody != null; sleepingBody = sleepingBody.m_next) {
                        sleepingBody.setAwake(true);
                    }
                }
            }
            // The controller's collisionState listens for contacts only when the description lists
            // collisions.
            if (LEPhysicsLight.this.physicsWorld.description.getCollisionList() != null) {
                LEPhysicsLight.this.physicsWorld.world.setContactListener(LEPhysicsLight.this.physicsWorld.collisionState);
            }

            // Static walls enclosing the world element (pixels are scaled by 0.02 to world units)
            LayoutElement<?> worldElement = LEPhysicsLight.this.physicsWorld.elements.get(LEPhysicsLight.this.physicsWorld.description.getIdWorld());
            // One PhysicsBody named "world" is the user data of all four wall bodies, so contacts
            // with any wall report the world element's id.
            PhysicsBody groundPhysicsBody = new PhysicsBody();
            groundPhysicsBody.setBodyName("world");
            groundPhysicsBody.setEnable(true);
            groundPhysicsBody.setWasEnable(true);
            groundPhysicsBody.setStatic(true);
            groundPhysicsBody.setIdBody(LEPhysicsLight.this.physicsWorld.description.getIdWorld());
            BodyDef brGroundDef = new BodyDef();
            brGroundDef.type = BodyType.STATIC;
            // Pixels become world units at 0.02 per pixel and y is negated; for a world element at
            // x=100, y=50 that is 400 by 300 px, the center x is 2+4=6 and y is -(6+1)=-7, the
            // element's bottom edge.
            brGroundDef.position.set((float) (worldElement.getBounds().origin.x * 0.02F + worldElement.getBounds().size.width / 2.0D * 0.02F), (float) (-worldElement.getBounds().size.height * 0.02F - worldElement.getBounds().origin.y * 0.02F));
            brGroundDef.userData = groundPhysicsBody;
            Body groundBody = LEPhysicsLight.this.physicsWorld.world.createBody(brGroundDef);
            groundPhysicsBody.setBody(groundBody);
            FixtureDef groundShapeDef = new FixtureDef();
            PolygonShape groundShape = new PolygonShape();
            groundShapeDef.shape = groundShape;
            // A value of -1 sets every filter bit, so the walls belong to every category and
            // collide with every category.
            groundShapeDef.filter.categoryBits = -1;
            groundShapeDef.filter.maskBits = -1;
            // setAsBox takes half-extents, so the half-width here equals the full element width in
            // world units, and the half-thickness is 0.02.
            groundShape.setAsBox((float) worldElement.getBounds().size.width * 0.02F, 0.019999999552965164F);
            groundBody.createFixture(groundShapeDef);
            BodyDef rightWallDef = new BodyDef();
            rightWallDef.type = BodyType.STATIC;
            rightWallDef.userData = groundPhysicsBody;
            groundShapeDef = new FixtureDef();
            brGroundDef.userData = groundPhysicsBody;
            PolygonShape rightWallShape = new PolygonShape();
            groundShapeDef.shape = rightWallShape;
            groundShapeDef.filter.categoryBits = -1;
            groundShapeDef.filter.maskBits = -1;
            // This wall is centered vertically at the world element's left edge, origin.x.
            rightWallDef.position.set((float) (worldElement.getBounds().origin.x * 0.02F), (float) (-worldElement.getBounds().size.height / 2.0D * 0.02F - worldElement.getBounds().origin.y * 0.02F));
            Body rightWallBody = LEPhysicsLight.this.physicsWorld.world.createBody(rightWallDef);
            rightWallShape.setAsBox(0.019999999552965164F, (float) worldElement.getBounds().size.height * 0.02F);
            rightWallBody.createFixture(groundShapeDef);
            BodyDef leftWallDef = new BodyDef();
            leftWallDef.type = BodyType.STATIC;
            leftWallDef.userData = groundPhysicsBody;
            groundShapeDef = new FixtureDef();
            brGroundDef.userData = groundPhysicsBody;
            PolygonShape leftWallShape = new PolygonShape();
            groundShapeDef.shape = leftWallShape;
            groundShapeDef.filter.categoryBits = -1;
            groundShapeDef.filter.maskBits = -1;
            // This wall is centered vertically at the world element's right edge, origin.x plus
            // width.
            leftWallDef.position.set((float) (worldElement.getBounds().origin.x * 0.02F + worldElement.getBounds().size.width * 0.02F), (float) (-worldElement.getBounds().size.height / 2.0D * 0.02F - worldElement.getBounds().origin.y * 0.02F));
            Body leftBody = LEPhysicsLight.this.physicsWorld.world.createBody(leftWallDef);
            leftWallShape.setAsBox(0.019999999552965164F, (float) worldElement.getBounds().size.height * 0.02F);
            leftBody.createFixture(groundShapeDef);
            BodyDef topWallDef = new BodyDef();
            topWallDef.type = BodyType.STATIC;
            topWallDef.userData = groundPhysicsBody;
            groundShapeDef = new FixtureDef();
            brGroundDef.userData = groundPhysicsBody;
            PolygonShape topWallShape = new PolygonShape();
            groundShapeDef.shape = topWallShape;
            groundShapeDef.filter.categoryBits = -1;
            groundShapeDef.filter.maskBits = -1;
            // This wall is centered horizontally at the world element's top edge, where y is
            // -origin.y scaled to world units.
            topWallDef.position.set((float) (worldElement.getBounds().origin.x * 0.02F + worldElement.getBounds().size.width / 2.0D * 0.02F), (float) (-worldElement.getBounds().origin.y * 0.019999999552965164D));
            Body topBody = LEPhysicsLight.this.physicsWorld.world.createBody(topWallDef);
            topWallShape.setAsBox((float) worldElement.getBounds().size.width * 0.02F, 0.019999999552965164F);
            topBody.createFixture(groundShapeDef);
            // The wall record is appended to the description's body list, so the loop below also
            // visits it.
            LEPhysicsLight.this.physicsWorld.description.getBodyList().add(groundPhysicsBody);

            for (PhysicsBody pb : LEPhysicsLight.this.physicsWorld.description.getBodyList()) {
                // Interruption from onPause ends body creation early. isInterrupted() leaves the
                // thread's interrupt flag set.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                BodyDef bd = new BodyDef();
                // Bodies whose image id matches no sibling element are skipped entirely and get no
                // JBox2D body.
                LayoutElement<?> currentPhysicsElement = LEPhysicsLight.this.physicsWorld.elements.get(pb.getIdImg());
                if (currentPhysicsElement != null) {
                    // Draggable elements are tagged with the body name and take their touches
                    // through BodyTouchListener instead of normal gesture handling.
                    if (pb.isDraggable()) {
                        currentPhysicsElement.setTag(pb.getBodyName());
                        currentPhysicsElement.setBlockGesture(true);
                        currentPhysicsElement.setOnTouchListener(new BodyTouchListener(LEPhysicsLight.this.physicsWorld));
                    }

                    // The stored position is the element's center in pixels with y negated to
                    // match the world's upward y axis.
                    pb.setPos(new PointF((float) (currentPhysicsElement.getBounds().origin.x + currentPhysicsElement.getBounds().size.width / 2.0D), (float) (-(currentPhysicsElement.getBounds().origin.y + currentPhysicsElement.getBounds().size.height / 2.0D))));
                    pb.setPosOrigin(pb.getPos());
                    pb.setPosCurrent(pb.getPos());
                    pb.setSize(new Point((int) currentPhysicsElement.getBounds().size.width, (int) currentPhysicsElement.getBounds().size.height));
                    // A disabled body keeps its real center in posCurrent but is placed near the
                    // world origin; Math.random() of 0.5 gives randNum 2.0, a pixel position of
                    // (2, 2) and a world position of (0.04, 0.04).
                    if (!pb.isEnable()) {
                        float randNum = (float) Math.random() * 2.0F + 1.0F;
                        pb.setPosCurrent(pb.getPos());
                        pb.setPos(new PointF(randNum, randNum));
                    }

                    bd.position.set(pb.getPos().x * 0.02F, pb.getPos().y * 0.02F);
                    // Degrees become radians here, so 90 becomes pi/2.
                    bd.angle = (float) ((double) pb.getAngle() * 3.141592653589793D / 180.0D);
                    if (pb.isStatic()) {
                        bd.type = BodyType.STATIC;
                        bd.userData = pb;
                    } else {
                        bd.type = BodyType.DYNAMIC;
                        bd.userData = pb;
                    }

                    Body body = LEPhysicsLight.this.physicsWorld.world.createBody(bd);
                    // Bit 16 is JBox2D's fixed-rotation flag; resetMassData must follow so the
                    // body's rotational inertia is recomputed with the new flag.
                    if (pb.isFixedRot()) {
                        body.m_flags |= 16;
                    } else {
                        body.m_flags &= ~16;
                    }

                    body.resetMassData();
                    // The element's rotation is set on the UI thread through the controller's
                    // handler, converting radians back to degrees and negating for screen
                    // coordinates; bodies with fixed rotation keep the element's existing
                    // rotation.
                    if (!pb.isFixedRot() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        LEPhysicsLight.this.physicsWorld.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                currentPhysicsElement.setRotation((float) (-bd.angle * 180.0D / Math.PI));
                            }
                        });
                    }

                    // Outside a maze, linear damping comes from the body description and angular
                    // damping is fixed at 0.1; in a maze, linear damping is fixed at 0.2 and the
                    // described value is used as angular damping.
                    if (!LEPhysicsLight.this.physicsWorld.description.isMaze()) {
                        body.m_linearDamping = pb.getLinearDamping();
                        body.m_angularDamping = 0.1F;
                    } else {
                        body.m_linearDamping = 0.2F;
                        body.m_angularDamping = pb.getLinearDamping();
                    }

                    // Flag 8 is set only for draggable bodies and is never cleared here.
                    if (pb.isDraggable()) {
                        body.m_flags |= 8;
                    }

                    pb.setBody(body);

                    // Each shape adds one fixture when its type is CIRCLE or SQUARE; shapes with a
                    // null or other type add nothing.
                    for (PhysicsShape ps : pb.getShapeList()) {
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }

                        if (ps.getType() != null) {
                            switch (ps.getType()) {
                                case CIRCLE:
                                    // The fixture builder is called once to test for null and
                                    // again to get the fixture that is attached.
                                    if (LEPhysicsLight.this.physicsWorld.createCircleFixture(ps, currentPhysicsElement, pb) != null) {
                                        body.createFixture(LEPhysicsLight.this.physicsWorld.createCircleFixture(ps, currentPhysicsElement, pb));
                                    }
                                    break;
                                case SQUARE:
                                    if (LEPhysicsLight.this.physicsWorld.createBoxFixture(ps, currentPhysicsElement, pb) != null) {
                                        body.createFixture(LEPhysicsLight.this.physicsWorld.createBoxFixture(ps, currentPhysicsElement, pb));
                                    }
                                    break;
                            }
                        }
                    }
                }
            }

            // When the build was interrupted, animation stays disabled, the timer stays paused and
            // the element never reaches the Loaded state.
            if (!Thread.currentThread().isInterrupted()) {
                LEPhysicsLight.this.physicsWorld.animationEnabled = true;
                LEPhysicsLight.this.physicsWorld.setTimerPaused(false);
                LEPhysicsLight.this.setLoadContentState(Status.LoadState.Loaded);
            }
        }
    };

    public LEPhysicsLight(Context context) {
        super(context);
    }

    @Override
    public final void onLoad() {
        // Animation and the timer stay off until simulationTask finishes building the world.
        this.setLoadContentState(Status.LoadState.Loading);
        this.physicsWorld = new PhysicsLightController(this.layoutElementDescription, this.layoutContainerParent.getChildrenCollection(), this);
        this.wellListener = new PhysicsLightGestureHandler(this, this.physicsWorld);
        this.physicsWorld.animationEnabled = false;
        this.physicsWorld.setTimerPaused(true);
    }

    @Override
    public final void prepareContent() {
        if (this.layoutElementDescription.getBGroundColor() != null) {
            this.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(this.layoutElementDescription.getBGroundColor())));
        }

    }

    @Override
    public final void onBeforeLoad() {
        // Pausing first interrupts any running build thread before the world is restarted by
        // onRelease.
        this.onPause();
        this.onRelease();
    }

    @Override
    public final void onAfterLoad() {
        this.onStartContent();
    }

    @Override
    public final void onStartContent() {
        // Building runs off the UI thread; view changes from the task go through the controller's
        // handler.
        this.simulationThread = new Thread(this.simulationTask);
        this.simulationThread.start();
        this.gravity = new PointF();
        if (this.layoutElementDescription.getAccelerometer()) {
            this.sensorManager = (SensorManager) this.getContext().getSystemService(Context.SENSOR_SERVICE);
            // Sensor type 1 is Sensor.TYPE_ACCELEROMETER, and rate 3 is
            // SensorManager.SENSOR_DELAY_NORMAL; without an accelerometer, listeners are not
            // notified and gravity stays at (0, 0).
            this.accelerometer = this.sensorManager.getDefaultSensor(1);
            if (this.accelerometer != null) {
                this.sensorManager.registerListener(this, this.accelerometer, 3);
                DispatchListenersManager.getInstance().perform(new DispatchEvent(AccelerometerListener.class) {
                    @Override
                    public final void dispatch(Object listener) {
                        ((AccelerometerListener) listener).onAccelerometerEnabled();
                    }
                });
            }
        }

        if (this.layoutElementDescription.isDebugActivate()) {
            // -65536 is opaque red in ARGB, marking the element while the debug overlay is shown.
            this.setBackgroundColor(-65536);
            this.debugView = new PhysicsDebugView(this.getContext(), this.physicsWorld.description.getBodyList(), this.getBounds());
            this.setWillNotDraw(false);
            this.getLayoutContainerParent().addView(this.debugView);
        }

    }

    @Override
    public final void onPause() {
        // Interruption only stops the build loop in simulationTask; the timer is paused in either
        // case.
        if (this.simulationThread != null && this.simulationThread.isAlive()) {
            this.simulationThread.interrupt();
        }

        this.physicsWorld.setTimerPaused(true);
    }

    @Override
    public final void onRelease() {
        this.physicsWorld.restartWorld();
        this.physicsWorld.animationEnabled = false;
        // Unregistering and the disabled notification happen only when a sensor was found at
        // start, matching the enabled notification in onStartContent.
        if (this.layoutElementDescription.getAccelerometer()) {
            if (this.accelerometer != null) {
                this.sensorManager.unregisterListener(this);
                DispatchListenersManager.getInstance().perform(new DispatchEvent(AccelerometerListener.class) {
                    @Override
                    public final void dispatch(Object listener) {
                        ((AccelerometerListener) listener).onAccelerometerDisabled();
                    }
                });
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pausing first stops any build thread before the controller's world is released and
        // reset.
        this.onPause();
        this.physicsWorld.release();
        this.physicsWorld.reset();
    }

    @Override
    public final void onReset() {
        this.physicsWorld.release();
        this.physicsWorld.reset();
    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);
        // The controller uses the parent's scale rather than the factor passed in.
        this.physicsWorld.scale = this.getParentScale();
        // With debug active, debugView exists only after onStartContent, so with debug enabled
        // this must not run before content starts.
        if (this.layoutElementDescription.isDebugActivate()) {
            this.debugView.setScale((float) this.getParentScale());
        }

    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return this.wellListener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        WindowManager windowMgr = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Configuration configuration = this.getResources().getConfiguration();
        int rotation = windowMgr.getDefaultDisplay().getRotation();
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The branch applies when the current rotation and configuration show a device whose
            // natural orientation is landscape; there both axes are negated, otherwise x and y are
            // swapped and the new y negated.
            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                // Readings are truncated to whole numbers before negation, so 9.7 becomes -9.
                this.gravity.x = (float) (-((int) event.values[0]));
                this.gravity.y = (float) (-((int) event.values[1]));
            } else {
                // For example, values of (0.3, 9.8) give a gravity of (9, 0).
                this.gravity.x = (float) ((int) event.values[1]);
                this.gravity.y = (float) (-((int) event.values[0]));
            }

            this.physicsWorld.accelerometerVector = this.gravity;
        }

    }

    @Override
    public final void onViewAction(View v, final AveGenAction action) {
        // A reset restarts the world at once on the calling thread; the toggle actions are posted
        // to the handler and run through an ActionExecutor bound to this element.
        if (action.getActionName().equals("reset")) {
            this.physicsWorld.restartWorld();
        } else if (action.getActionName().equals("toggleBodyEnable")) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ActionExecutor actionExecutor = new ActionExecutor(action);
                    actionExecutor.layoutElement = LEPhysicsLight.this;
                    actionExecutor.execute();
                }
            });
        } else if (action.getActionName().equals("toggleBodyEnableMaze")) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ActionExecutor actionExecutor = new ActionExecutor(action);
                    actionExecutor.layoutElement = LEPhysicsLight.this;
                    actionExecutor.execute();
                }
            });
        }

    }

    @Override
    public final void onResult(AveGenAction action, List<Map<String, String>> result) {
        Map<String, String> oneResult;
        // Only the first result map is read; a missing bodyName passes null to the controller and
        // a missing or empty enable value leaves enable false.
        if (action.getActionName().equals("toggleBodyEnable")) {
            if (result != null && result.size() > 0) {
                oneResult = result.get(0);
                if (oneResult != null && oneResult.size() > 0) {
                    String bodyName = null;
                    boolean enable = false;
                    if (oneResult.get("bodyName") != null) {
                        bodyName = oneResult.get("bodyName");
                    }

                    if (oneResult.get("enable") != null) {
                        enable = Constants.parseBoolean(oneResult.get("enable"));
                    }

                    this.physicsWorld.setBodyEnabled(bodyName, enable);
                }
            }
        } else if (action.getActionName().equals("toggleBodyEnableMaze") && result != null && result.size() > 0) {
            oneResult = result.get(0);
            if (oneResult != null && oneResult.size() > 0) {
                boolean enable = false;
                if (oneResult.get("enable") != null) {
                    enable = Constants.parseBoolean(oneResult.get("enable"));
                }

                // The maze variant always targets the body named "cursor" and ignores any bodyName
                // in the result.
                this.physicsWorld.setBodyEnabled("cursor", enable);
            }
        }

    }
}

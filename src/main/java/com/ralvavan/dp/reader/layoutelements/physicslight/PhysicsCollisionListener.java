/*
 * Watches JBox2D contacts to mark named collision actions as fulfilled, and to wake or sleep
 * draggable bodies while dragging is on. Each side of a contact is resolved to a PhysicsBody
 * through its body's user data. Every action in the shared list is then matched against that pair
 * of body names, in either order. A "contact" or "TouchUpInside" action becomes fulfilled when
 * contact begins. At contact end a "contactEnd" action becomes fulfilled and a "TouchUpInside"
 * action is cleared, so it holds only while the two bodies touch.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import java.util.List;

public final class PhysicsCollisionListener implements ContactListener {

    /**
     * Actions are held by reference, so setFulfiled changes the same objects the caller passed in.
     */
    private final List<PhysicsCollisionAction> actions;
    boolean ignoreContacts;
    /**
     * Set from outside this class; while false, contacts never change a body's awake state.
     */
    boolean dragEnabled;

    public PhysicsCollisionListener(List<PhysicsCollisionAction> list) {
        this.actions = list;
        this.ignoreContacts = false;
        this.dragEnabled = false;
    }

    @Override
    public final void beginContact(Contact contact) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        // Bodies whose user data is not set give null here and are skipped for the whole method.
        PhysicsBody bodyA = (PhysicsBody) fixtureA.m_body.m_userData;
        PhysicsBody bodyB = (PhysicsBody) fixtureB.m_body.m_userData;
        if (bodyA != null && bodyB != null) {
            for (PhysicsCollisionAction physicsCollisionAction : this.actions) {
                // Forward order: body A matches the action's first name and body B its second.
                if (bodyA.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && bodyB.getBodyName().equals(physicsCollisionAction.getNameBodyB()) && (physicsCollisionAction.getCollisionType().equals("contact") || physicsCollisionAction.getCollisionType().equals("TouchUpInside"))) {
                    physicsCollisionAction.setFulfiled(true);
                } else if (bodyB.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && bodyA.getBodyName().equals(physicsCollisionAction.getNameBodyB())) {
                    if (physicsCollisionAction.getCollisionType().equals("contact") || physicsCollisionAction.getCollisionType().equals("TouchUpInside")) {
                        physicsCollisionAction.setFulfiled(true);
                    }
                }
            }
            // Only one body is woken; body A wins when both are draggable.
            if (bodyA.isDraggable() && this.dragEnabled) {
                bodyA.getBody().setAwake(true);
            } else if (bodyB.isDraggable() && this.dragEnabled) {
                bodyB.getBody().setAwake(true);
            }
        }
    }

    @Override
    public final void endContact(Contact contact) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        PhysicsBody bodyA = (PhysicsBody) fixtureA.m_body.m_userData;
        PhysicsBody bodyB = (PhysicsBody) fixtureB.m_body.m_userData;
        if (bodyA != null && bodyB != null) {
            for (PhysicsCollisionAction physicsCollisionAction : this.actions) {
                // A contactEnd action is fulfilled on separation in either name order, while a
                // TouchUpInside action in either order is reset to false.
                if (bodyA.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && bodyB.getBodyName().equals(physicsCollisionAction.getNameBodyB()) && physicsCollisionAction.getCollisionType().equals("contactEnd")) {
                    physicsCollisionAction.setFulfiled(true);
                } else if (bodyB.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && bodyA.getBodyName().equals(physicsCollisionAction.getNameBodyB()) && physicsCollisionAction.getCollisionType().equals("contactEnd")) {
                    physicsCollisionAction.setFulfiled(true);
                } else if (bodyB.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && bodyA.getBodyName().equals(physicsCollisionAction.getNameBodyB()) && physicsCollisionAction.getCollisionType().equals("TouchUpInside")) {
                    physicsCollisionAction.setFulfiled(false);
                } else if (bodyA.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && bodyB.getBodyName().equals(physicsCollisionAction.getNameBodyB()) && physicsCollisionAction.getCollisionType().equals("TouchUpInside")) {
                    physicsCollisionAction.setFulfiled(false);
                }
            }
            // Mirrors beginContact, so the same body that was woken there is put back to sleep
            // here.
            if (bodyA.isDraggable() && this.dragEnabled) {
                bodyA.getBody().setAwake(false);
            } else if (bodyB.isDraggable() && this.dragEnabled) {
                bodyB.getBody().setAwake(false);
            }
        }
    }

    @Override
    public final void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public final void postSolve(Contact contact, ContactImpulse impulse) {
    }
}

package com.ralvavan.dp.reader.layoutelements.physicslight;

import a.b.d.a.d;
import a.b.d.f;

import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import java.util.List;

/**
 * Marks collision actions fulfilled when two named bodies touch or separate, and toggles a flag on
 * the draggable body while dragging is on.
 */
public final class PhysicsCollisionListener implements a.b.a.c {

    private final List<PhysicsCollisionAction> actions;
    boolean ignoreContacts;
    boolean dragEnabled;

    public PhysicsCollisionListener(List<PhysicsCollisionAction> list) {
        this.actions = list;
        this.ignoreContacts = false;
        this.dragEnabled = false;
    }

    @Override
    public final void a(d contact) {
        f fixtureA = contact.g_2;
        f fixtureB = contact.h;
        // Bodies with no PhysicsBody in their user data are skipped, since both must be non-null.
        PhysicsBody physicsBody = (PhysicsBody) fixtureA.c.y;
        PhysicsBody physicsBody2 = (PhysicsBody) fixtureB.c.y;
        if (physicsBody != null && physicsBody2 != null) {
            for (PhysicsCollisionAction physicsCollisionAction : this.actions) {
                // Matching is tried in both orders so an action fires whichever fixture comes
                // first; "contact" and "TouchUpInside" both fire on begin.
                if (physicsBody.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && physicsBody2.getBodyName().equals(physicsCollisionAction.getNameBodyB()) && (physicsCollisionAction.getCollisionType().equals("contact") || physicsCollisionAction.getCollisionType().equals("TouchUpInside"))) {
                    physicsCollisionAction.setFulfiled(true);
                } else if (physicsBody2.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && physicsBody.getBodyName().equals(physicsCollisionAction.getNameBodyB())) {
                    if (physicsCollisionAction.getCollisionType().equals("contact") || physicsCollisionAction.getCollisionType().equals("TouchUpInside")) {
                        physicsCollisionAction.setFulfiled(true);
                    }
                }
            }
            // Only one body is changed per contact; if both can be dragged the first fixture's
            // body wins.
            if (physicsBody.isDraggable() && this.dragEnabled) {
                physicsBody.getBody().a(true);
            } else if (physicsBody2.isDraggable() && this.dragEnabled) {
                physicsBody2.getBody().a(true);
            }
        }
    }

    @Override
    public final void b(d contact) {
        f fixtureA = contact.g_2;
        f fixtureB = contact.h;
        PhysicsBody physicsBody = (PhysicsBody) fixtureA.c.y;
        PhysicsBody physicsBody2 = (PhysicsBody) fixtureB.c.y;
        if (physicsBody != null && physicsBody2 != null) {
            for (PhysicsCollisionAction physicsCollisionAction : this.actions) {
                if (physicsBody.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && physicsBody2.getBodyName().equals(physicsCollisionAction.getNameBodyB()) && physicsCollisionAction.getCollisionType().equals("contactEnd")) {
                    physicsCollisionAction.setFulfiled(true);
                } else if (physicsBody2.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && physicsBody.getBodyName().equals(physicsCollisionAction.getNameBodyB()) && physicsCollisionAction.getCollisionType().equals("contactEnd")) {
                    physicsCollisionAction.setFulfiled(true);
                } else if (physicsBody2.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && physicsBody.getBodyName().equals(physicsCollisionAction.getNameBodyB()) && physicsCollisionAction.getCollisionType().equals("TouchUpInside")) {
                    physicsCollisionAction.setFulfiled(false);
                } else if (physicsBody.getBodyName().equals(physicsCollisionAction.getNameBodyA()) && physicsBody2.getBodyName().equals(physicsCollisionAction.getNameBodyB()) && physicsCollisionAction.getCollisionType().equals("TouchUpInside")) {
                    physicsCollisionAction.setFulfiled(false);
                }
            }
            if (physicsBody.isDraggable() && this.dragEnabled) {
                physicsBody.getBody().a(false);
            } else if (physicsBody2.isDraggable() && this.dragEnabled) {
                physicsBody2.getBody().a(false);
            }
        }
    }
}

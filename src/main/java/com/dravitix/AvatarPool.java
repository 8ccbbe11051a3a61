/*
 * Feeds fresh Avatar instances to the ObjectPool base, which is constructed with 16.
 */
package com.dravitix;

public class AvatarPool extends ObjectPool {
    public AvatarPool() {
        super(16);
    }

    public Avatar newAvatar() {
        return new Avatar();
    }

    @Override
    public Object newObject() {
        return newAvatar();
    }
}

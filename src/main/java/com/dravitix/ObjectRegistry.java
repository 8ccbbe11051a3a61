/*
 * Holds the game's static object pools and builds a registry of them at class load. The static
 * block creates each pool, then walks the class's declared static fields by reflection and keeps
 * the values that cast to Fingerprintable. fingerprint joins their checksums, each followed by
 * ';', in registry order.
 */
package com.dravitix;

import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ObjectRegistry {
    public static final RoadTilePool roadTilePool;
    public static final Array<Fingerprintable> registry;

    public static final TypedPool<Node> nodePool;
    public static final EffectPool effectPool;
    public static final AvatarPool avatarPool;
    public static final JumpHintPool jumpHintPool;
    public static TypedPool<BodyPart> bodyPartPool;
    public final static TimerPool arrowPool = new TimerPool();

    static {
        roadTilePool = new RoadTilePool();
        registry = new Array<Fingerprintable>();
        nodePool = new TypedPool<Node>(50, Node.class);
        effectPool = new EffectPool();
        avatarPool = new AvatarPool();
        jumpHintPool = new JumpHintPool();
        ObjectRegistry.bodyPartPool = new TypedPool<BodyPart>(30, BodyPart.class);
        // Collect every static field that implements Fingerprintable
        for (final Field field : ObjectRegistry.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                try {
                    ObjectRegistry.registry.add((Fingerprintable) field.get(null));
                }
                catch (Exception ex) {}
            }
        }
    }

    public static String fingerprint() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ObjectRegistry.registry.size; ++i) {
            sb.append(ObjectRegistry.registry.get(i).checksum());
            sb.append(";");
        }
        return sb.toString();
    }
}

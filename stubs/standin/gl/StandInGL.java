/*
 * Both proxies keep no GL state, unlike OpenGL: ids only count up, and every call not listed
 * returns false, 0 or null, so glGetError reports no error.
 */
package standin.gl;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer stand-in (there is no GPU here). gl20() is handed to libGDX's graphics before the
 * surface is created: shaders compile and link, objects get fresh non-zero ids, framebuffers are
 * complete and every drawing call does nothing. gl10() is what the GL thread hands the renderer
 * callbacks; it names an OpenGL ES 2.0 renderer.
 */
public final class StandInGL {
    private static final AtomicInteger ids = new AtomicInteger();

    private StandInGL() {
    }

    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "glCreateShader":
                            case "glCreateProgram":
                            case "glGenTexture":
                            case "glGenBuffer":
                            case "glGenFramebuffer":
                            case "glGenRenderbuffer":
                                return ids.incrementAndGet();
                            case "glGetShaderiv":
                            case "glGetProgramiv":
                                int name = (Integer) args[1];
                                ((IntBuffer) args[2]).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
                                return null;
                            case "glCheckFramebufferStatus":
                                return GL20.GL_FRAMEBUFFER_COMPLETE;
                            case "glGetString":
                                return describe((Integer) args[0]);
                            default:
                                // glGetIntegerv and the plural glGen calls return void, so their
                                // buffers stay as the caller left them, unlike OpenGL, which fills
                                // them.
                                return defaultValue(method.getReturnType());
                        }
                    }
                });
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("glGetString")
                                ? describe((Integer) args[0]) : defaultValue(method.getReturnType());
                    }
                });
    }

    private static String describe(int name) {
        if (name == GL20.GL_VERSION) return "OpenGL ES 2.0";
        if (name == GL20.GL_VENDOR) return "stand-in";
        if (name == GL20.GL_RENDERER) return "stand-in renderer";
        return "";
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        return null;
    }
}

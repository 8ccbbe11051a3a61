// Mask pass fragment shader: the content (unit 1, u_textureMask) shows only where the mask
// (unit 0, u_texture, the quad's own texture) has alpha; MaskedGroup binds them that way.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_textureMask;

void main() {
    vec4 content = texture2D(u_textureMask, v_texCoords);
    float mask = texture2D(u_texture, v_texCoords).a;
    gl_FragColor = v_color * content * mask;
}

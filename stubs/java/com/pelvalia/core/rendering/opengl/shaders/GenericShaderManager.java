// Stand-in for the AR engine's GenericShaderManager (engine not served; no GL renderer is rebuilt).
package com.pelvalia.core.rendering.opengl.shaders;

public class GenericShaderManager {
}

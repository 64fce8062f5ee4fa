// Stand-in for the AR engine's RenderContext (engine not served; no GL renderer is rebuilt).
package com.pelvalia.core.rendering;

public class RenderContext {
}

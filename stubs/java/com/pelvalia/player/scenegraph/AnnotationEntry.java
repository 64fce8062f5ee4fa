// Stand-in for the AR engine's AnnotationEntry (engine not served).
package com.pelvalia.player.scenegraph;

public class AnnotationEntry {
}

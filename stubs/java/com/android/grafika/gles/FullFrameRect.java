package com.android.grafika.gles;

/**
 * Stand-in for Grafika's FullFrameRect (Grafika is sample code with no artifact in any registry;
 * it draws a texture over the whole GL viewport): keeps the program it draws with; nothing is
 * drawn.
 */
public class FullFrameRect {
    private final Texture2dProgram program;

    public FullFrameRect(Texture2dProgram program) {
        this.program = program;
    }

    public Texture2dProgram getProgram() {
        return program;
    }
}

package com.zalberio.midev.mapping.rendering.geom.clip;

    interface IClip {    	

        public final static int CENTER = 0x00000000;
        public final static int RIGHT = 0x00000001;
        public final static int TOP = 0x00000002;
        public final static int LEFT = 0x00000004;
        public final static int BOTTOM = 0x00000008;
        /**
         * Masks the four side bits, leaving out the CORNER_GRID flag.
         */
        public final static int CORNER_GRID_BITMASK = 0x0000000f; // One of TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT, BOTTOM|RIGHT
        /**
         * Set by computeOutcode when exactly two side bits are set.
         */
        public final static int CORNER_GRID = 0x00000010; // More than one bit in TOP|LEFT|RIGHT|BOTTOM is set -> point is on grid

    }

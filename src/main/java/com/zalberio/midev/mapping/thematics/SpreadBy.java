package com.zalberio.midev.mapping.thematics;

/**
 * Selects whether a theme varies colour, size, or neither across its bins.
 */
public enum SpreadBy {
   /**
    * normal uniform color spread
    */
   COLOR,
   /**
    * sizes spread across categories in a category theme, or ranges in a ranges theme
    */
   SIZE,
   /**
    * used in a ValueTheme to leave existing styles alone
    */
   NONE
}

package com.zalroren.base.multilingual;

import java.util.ListResourceBundle;

/**
 * A table of the texts of one language.
 */
public abstract class ResListResourceBundle extends ListResourceBundle {
}

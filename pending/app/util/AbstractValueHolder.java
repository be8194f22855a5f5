package app.util;

import vf.n_2;
import vf.p_2;

/**
 * Combines its two supertypes for T and adds no members.
 */
public abstract class AbstractValueHolder<T> extends n_2<T> implements p_2<T>
{

}

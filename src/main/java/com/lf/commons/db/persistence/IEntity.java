package com.lf.commons.db.persistence;

import java.io.Serializable;

/**
 * <p><b>Description:</b> An entity is an element that can be stored in a DB.</p>
 */
public interface IEntity extends Serializable
{

}

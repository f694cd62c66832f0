/*
 * Reduces a MakeConnectionResult to its result flag, returned as a plain boolean.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import nl.valraro.wmtlive.data.entities.MakeConnectionResult;

public final class MakeConnectionBySerialMapper {

	public final boolean transform(MakeConnectionResult entity) {
		return entity.getResult();
	}
}

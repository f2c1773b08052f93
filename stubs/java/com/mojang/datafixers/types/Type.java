// Stand-in for DataFixerUpper (not served by any registry here): only the type BlockEntityType.Builder.build names.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}

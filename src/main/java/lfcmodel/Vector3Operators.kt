package lfcmodel

import app.flight.state.Vector3
import app.flight.state.VectorMath

operator fun Vector3.plus(other: Vector3): Vector3 = VectorMath.add(this, other)

operator fun Vector3.times(factor: Double): Vector3 = VectorMath.multiply(this, factor)

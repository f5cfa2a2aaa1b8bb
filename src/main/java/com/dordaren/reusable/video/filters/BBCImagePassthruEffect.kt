package com.dordaren.reusable.video.filters

import me.frontback.gpueffect.common.GLSLProgram
import me.frontback.gpueffect.common.GPUEffect

/** Draws the input as it is (turned by its rotation): the chain of the "None" filter. */
class BBCImagePassthruEffect : GPUEffect<GLSLProgram>(GLSLProgram())

/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package br.gov.miterio.receita.rfb.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}

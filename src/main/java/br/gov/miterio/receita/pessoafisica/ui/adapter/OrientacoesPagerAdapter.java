/*
 * Pages through a list of Orientacao entries, one new OrientacoesDetalhesFragment per page, and
 * uses each entry's titulo as the page title. Each fragment receives only its position, under
 * ARG_POSITION, and not the entry itself.
 */
package br.gov.miterio.receita.pessoafisica.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.gov.miterio.receita.pessoafisica.model.Orientacao;
import br.gov.miterio.receita.pessoafisica.ui.fragment.OrientacoesDetalhesFragment;

import java.util.Collections;
import java.util.List;

public class OrientacoesPagerAdapter extends FragmentPagerAdapter {
	private List<Orientacao> orientacoes = Collections.emptyList();
	/**
	 * Set to the last position getItem was asked for. FragmentPagerAdapter calls getItem only when
	 * it builds a page's fragment, including neighbouring pages it preloads, so this is the most
	 * recently created page rather than necessarily the visible one.
	 */
	public Integer posicaoAtual = 0;
	private int tamanho;
	
	public OrientacoesPagerAdapter(FragmentManager fm, List<Orientacao> orientacoes) {
		super(fm);
		this.orientacoes = orientacoes;
		// The page count is fixed here. Later changes to the list do not change getCount, even
		// though getPageTitle reads the live list.
		tamanho = this.orientacoes.size();
	}

	@Override
	public Fragment getItem(int position) {
		posicaoAtual = position;
		Fragment fragment = new OrientacoesDetalhesFragment();
		Bundle args = new Bundle();
		args.putInt(OrientacoesDetalhesFragment.ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return tamanho;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return orientacoes.get(position).titulo;
	}
}
